/*
 * Buys one fixed SKU without a visible screen. initUI hides the toolbar, makes the window
 * transparent, binds a service built for the five-day SKU and starts setup behind a loading
 * dialog. When setup reports 11005 with no unhandled purchases, pay2Gold(-1, false) buys __mSKU;
 * other outcomes close the activity.
 */
package com.norrovel.dating.payment.activity;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.model.ItemInfo;
import com.norrovel.dating.payment.model.PaymentInfo;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view hook is empty and getRequestView returns null, so each request-view branch in
 * BasePaymentActivity is skipped.
 */
@BindLayoutById(layoutId = "activity_transparent_payment")
public class TransparentPaymentActivity extends BasePaymentActivity {

    @Override
    protected void setItemData(List<ItemInfo> list) {

    }

    @Override
    protected NetworkRequestView getRequestView() {
        return null;
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void hideContent() {

    }

    @Override
    protected void initUI() {
        // Replaces the base initUI, so the service comes from getInstanceBySKU. __mSKU must be set
        // here because pay2Gold(-1, ...) buys it.
        __mSKU = this.getString(R.string.google_play_skus_5_days);
        mPaymentService = GooglePlayServiceImpl.getInstanceBySKU(App.getInstance(),__mSKU);
        mPaymentService.setServiceListener(this);
        findViewById(com.norrovel.dating.lib.R.id.tool_bar_container).setVisibility(View.GONE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
        mLoadingDialog.show();
        init();
    }


    @Override
    public void finish() {
        mPaymentService.setServiceListener(null);
        mPaymentService.release();
        super.finish();
    }

    @Override
    public void onPlayFinished(Object obj) {
        Log.e("google service", "onPlayFinished: " + obj);
        final PaymentInfo result = (PaymentInfo) obj;
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        switch (result.resultStatus) {
            case -1005:
                finish();
                break;
            case 10006:
            case 11007:
                update2Gold();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", result.price);
                eventValue.put("af_content_type", result.itemType);
                eventValue.put("af_content_id", result.sku);
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(this.getApplicationContext(), "af_purchase", eventValue);
                TransparentPaymentActivity.this.finish();
                break;
            default:
                finish();
                ToastUtils.textToast(App.getInstance(), R.string.payment_fail_2_pay);
                break;
        }
    }

    @Override
    public void onObtainInfoFinished(Object obj) {
        PaymentInfo result = (PaymentInfo) obj;
        switch (result.resultStatus) {
            case 11005:
                GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService;
                // Pending unhandled purchases restart the setup instead of buying.
                if(googlePlayService.isUnhandPurchases()){
                    googlePlayService.startSetup();
                }else{
                    pay2Gold(-1, false);
                }

                break;
            default:
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
                finish();
                ToastUtils.textToast(App.getInstance(), R.string.payment_fail_2_pay);
                break;
        }
    }

}
