/*
 * Drives a Google Play purchase screen: initUI attaches the activity as listener of a
 * GooglePlayServiceImpl, init starts the service setup, and onObtainInfoFinished turns the loaded
 * Inventory into three priced ItemInfo entries that subclasses render through setItemData. A
 * purchase request goes through pay2Gold, which checks owned and pending purchases and refreshes
 * the user profile from the server before it launches the billing flow with a JSON extra payload.
 * Billing results come in through onActivityResult, which passes them to the service, and through
 * onPlayFinished, which on statuses 10006 and 11007 upgrades the stored user, reports the purchase
 * to AppsFlyer and closes the screen. The isSpecialToolBar flag switches the title, layout,
 * colours and price wording.
 */
package com.norrovel.dating.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.ItemInfo;
import com.norrovel.dating.payment.model.PaymentInfo;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Subclasses supply their views through the four abstract methods. They must call init after
 * initUI has set mPaymentService. The activity itself is the payment listener and the request
 * view's reload listener.
 */
public abstract class BasePaymentActivity extends ToolbarActivity implements PaymentServiceListener,
        NetworkRequestView.ReloadOnClickListener, ActivityIntentConfig {

    /**
     * Request code handed to each purchase flow launched in pay2Gold.
     */
    protected static final int ACITIVY_REQUEST_CODE = 806;

    /**
     * Shared by pay2Gold, its network callbacks and onPlayFinished. Each place that closes it also
     * sets it back to null, so a later null check sees no open dialog.
     */
    protected CustomProgressDialog mLoadingDialog;
    // Matches the numeric part of a formatted price, leaving the currency mark
    private final String mMarkNum = "\\d+,?\\d*\\.?\\d*";

    /**
     * Set in initUI and set to null in finish, so it is only usable between those two calls.
     */
    protected PaymentService mPaymentService;

    /**
     * SKU bought when pay2Gold gets a negative index. It stays null unless a subclass sets it.
     */
    protected String __mSKU;
    /**
     * When true, selects the alternate toolbar layout, a blank title, dark request-view colours
     * and the _mm price formats. The 3- and 6-month items then show full prices instead of
     * per-month prices.
     */
    public boolean isSpecialToolBar;
    public boolean isprocess;

    public BasePaymentActivity() {
        super();
        this.__mSKU = null;
        this.mLoadingDialog = null;
        this.isSpecialToolBar = false;
        this.isprocess = false;
    }

    @Override
    protected void initTopBar() {
        if (!isSpecialToolBar) {
            setCenterTitle(R.string.payment_title);
        } else {
            setCenterTitle(" ");
        }
    }

    @Override
    protected void initUI() {
        // The service is built with the application object rather than the activity. init depends
        // on this assignment, because it calls startSetup on the field.
        mPaymentService = GooglePlayServiceImpl.getInstance(App.getInstance());
        mPaymentService.setServiceListener(this);
    }

    /**
     * Receives the three items ordered 6-month, 3-month, 1-month.
     */
    protected abstract void setItemData(List<ItemInfo> list);

    /**
     * May return null; every use in this class checks for null first.
     */
    protected abstract NetworkRequestView getRequestView();

    protected abstract void showContent();

    protected abstract void hideContent();

    /**
     * Styles the request view, hooks the reload tap and starts its animation, then starts the
     * payment service setup. Requires mPaymentService, so it must run after initUI.
     */
    protected void init() {
        if (isSpecialToolBar && getRequestView() != null) {
            getRequestView().setBackgroundColor(0xff212121);
            getRequestView().loadingFailedTextView.setTextColor(getResources().getColor(R.color.white));
        }
        if (getRequestView() != null) {
            getRequestView().setReloadOnClickListener(this);
            getRequestView().startAnimation();
        }
        mPaymentService.startSetup();
    }

    @Override
    protected View setToolbarContent(View contentView) {
        View toolbarContent;
        if (isSpecialToolBar) {
            this.mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_payment_tool_bar, null, false);
            // The screen fills the toolbar layout's container.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(lp);
            FrameLayout container = (FrameLayout) this.mContentView.findViewById(R.id.payment_toolbar_container);
            container.addView(contentView);
            loadToolBar(this.mContentView);
            toolbarContent = this.mContentView;
        } else {
            toolbarContent = super.setToolbarContent(contentView);
        }
        return toolbarContent;
    }

    /**
     * Marks the cached user as non-guest, saves it, and posts a UserGoldServiceEvent with isGold
     * true.
     */
    protected void update2Gold() {
        getUser_2().setIsGuest(0);
        saveUser();
        UserGoldServiceEvent event = new UserGoldServiceEvent();
        event.isGold = true;
        EventUtils.post(event);
    }

    /**
     * Builds the items only if every SKU from getSkus has details in the Inventory; otherwise the
     * request view is marked failed. Expects getSkus to hold at least three entries, read as the
     * 1-, 3- and 6-month SKUs at positions 0, 1 and 2.
     */
    private void setGoogleInfo(Object info) {
        Inventory inv = (Inventory) info;
        GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService;
        List<String> skus = googlePlayService.getSkus();
        Iterator<String> it = skus.iterator();
        boolean hasAllDetails = true;
        // Once one SKU lacks details, hasAllDetails stays false for the rest of the loop.
        while (it.hasNext()) {
            String sku = it.next();
            if (hasAllDetails && inv.hasDetails(sku)) {
                hasAllDetails = true;
            } else {
                hasAllDetails = false;
            }
        }
        if (hasAllDetails) {
            String monthsFormat;
            String oneMonthFormat = !isSpecialToolBar ? getString(R.string.payment_item_content) : getString(R.string.payment_item_content_mm);
            if (!isSpecialToolBar) {
                monthsFormat = getString(R.string.payment_item_contents);
            } else {
                monthsFormat = getString(R.string.payment_item_content_mms);
            }
            String detailFormat = getString(R.string.paymenm_item_detail);
            String saveFormat = getString(R.string.paymenm_item_save);
            // Each price is used in two forms. priceInfo is the formatted store string. findPrice
            // gives the number that is parsed to compute per-month prices and savings, and
            // findPriceAsWritten is stored on the item as num.
            String priceInfo = inv.getSkuDetails(skus.get(0)).getPrice();
            long microsPriceInfo = inv.getSkuDetails(skus.get(0)).getPriceAmountMicros();
            String writtenPriceNum = GooglePlayServiceImpl.findPriceAsWritten(priceInfo);
            String priceNum = GooglePlayServiceImpl.findPrice(priceInfo);
            float monthPrice = Float.parseFloat(priceNum);
            // With priceInfo "$1,234.56" the regex removes "1,234.56" and currencyMark becomes
            // "$".
            String currencyMark = priceInfo.replaceAll(mMarkNum, "");
            int month = 1;
            // The format arguments are month count, currency mark and price.
            String btnStr1 = String.format(oneMonthFormat, month, currencyMark, monthPrice);
            String detailStr1 = String.format(detailFormat, priceInfo);
            ItemInfo bean1 = new ItemInfo(btnStr1, "", "");
            bean1.index = 0;
            bean1.isSub = getResources().getBoolean(R.bool.payment_item_three);
            bean1.price = priceInfo;
            bean1.num = writtenPriceNum;
            bean1.month = 1;

            String priceInfo3m = inv.getSkuDetails(skus.get(1)).getPrice();
            String priceNum3m = GooglePlayServiceImpl.findPrice(priceInfo3m);
            String writtenPriceNum3m = GooglePlayServiceImpl.findPriceAsWritten(priceInfo3m);
            float price3m = Float.parseFloat(priceNum3m);
            // Percentage saved against paying the one-month price each month
            float save3m = ((month * 3 * monthPrice) - price3m) / (3 * monthPrice) * 100;
            String detailStr3m = String.format(detailFormat, priceInfo3m);
            String saveStr3m = String.format(saveFormat, save3m, "%");
            // Reassigned only after save3m, which relies on month still being 1.
            month = 3;
            String btnStr3m;
            // Special mode shows the full price. Normal mode divides by the month count, so a
            // price3m of 24 is shown as 8.
            if (isSpecialToolBar) {
                btnStr3m = String.format(monthsFormat, month, currencyMark, price3m);
            } else {
                btnStr3m = String.format(monthsFormat, month, currencyMark, price3m / month);
            }
            ItemInfo bean3m = new ItemInfo(btnStr3m, detailStr3m, "");
            bean3m.index = 1;
            bean3m.isSub = getResources().getBoolean(R.bool.payment_item_two);
            bean3m.price = priceInfo3m;
            bean3m.month = month;
            bean3m.num = writtenPriceNum3m;

            String priceInfo6m = inv.getSkuDetails(skus.get(2)).getPrice();
            String priceNum6m = GooglePlayServiceImpl.findPrice(priceInfo6m);
            String writtenPriceNum6m = GooglePlayServiceImpl.findPriceAsWritten(priceInfo6m);
            float price6m = Float.parseFloat(priceNum6m);
            // Example: monthPrice 10 and price6m 48 give (60 - 48) / 60 * 100 = 20. The formatted
            // string goes to bean6m as its third field, with "%" passed as a separate format
            // argument.
            float save6m = ((6 * monthPrice) - price6m) / (6 * monthPrice) * 100;
            String detailStr6m = String.format(detailFormat, priceInfo6m);
            String saveStr6m = String.format(saveFormat, save6m, "%");
            month = 6;
            String btnStr6m;
            if (isSpecialToolBar) {
                btnStr6m = String.format(monthsFormat, month, currencyMark, price6m);
            } else {
                btnStr6m = String.format(monthsFormat, month, currencyMark, price6m / month);
            }
            ItemInfo bean6m = new ItemInfo(btnStr6m, detailStr6m, saveStr6m);
            bean6m.index = 2;
            bean6m.isSub = getResources().getBoolean(R.bool.payment_item_one);
            bean6m.price = priceInfo6m;
            bean6m.num = writtenPriceNum6m;
            bean6m.month = month;
            // Longest period first. Each item's index still records its SKU position, so the
            // 6-month item has index 2.
            List<ItemInfo> itemData = Arrays.asList(bean6m, bean3m, bean1);
            setItemData(itemData);
        } else {
            if (getRequestView() != null) {
                getRequestView().loadFailed();
            }
        }
    }

    @Override
    public void onClickListener() {
        mPaymentService.startSetup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPaymentService.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onObtainInfoFinished(Object obj) {
        PaymentInfo result = (PaymentInfo) obj;
        switch (result.paymentStyle) {
            case 0:
                if (result.resultStatus == 11005) {
                    setGoogleInfo(result.obj);
                    if (getRequestView() != null) {
                        getRequestView().loadFailed();
                    }
                    showContent();
                    // Leaves the switch so that the failure handling below does not run.
                    break;
                } else if (result.msg != null) {
                    if (getRequestView() != null) {
                        getRequestView().setLoadingFailedTextView(result.msg);
                    }
                } else {
                    if (getRequestView() != null) {
                        getRequestView().setLoadingFailedTextView(getString(R.string.request_failed));
                    }
                }
                if (getRequestView() != null) {
                    getRequestView().loadFailed();
                }
                break;
        }
    }

    private void show1BtnDialog(String content) {
        CustomAlertDialog dialog = new CustomAlertDialog(this).builder();
        dialog.setMsg(content).setPositiveButton(R.string.payment_button_ok, this).show();
    }

    /**
     * Serializes the user's name and the chosen item index to JSON with fastjson. The string is
     * passed to the purchase flow as extra data.
     */
    protected String payJsonInfo(int index) {
        GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService;
        List<String> skus = googlePlayService.getSkus();
        IABExtraData extraData = new IABExtraData();
        extraData.username = getUser_2().getUsername();
        extraData.index = index;
        String extraDataStr = JSON.toJSONString(extraData);
        return extraDataStr;
    }

    /**
     * Starts a purchase only when nothing blocks it. An owned other subscription, an owned
     * auto-renewing subscription, or unhandled purchases each show a dialog instead; the last two
     * also resend purchases to confirmFromMasonServer. Otherwise the profile is refreshed first,
     * so a user the server already lists as gold is not taken into billing. Does nothing unless
     * the service is a GooglePlayServiceImpl.
     */
    protected void pay2Gold(int index, boolean isSub) {
        if (mPaymentService instanceof GooglePlayServiceImpl) {
            GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService;

            // Only subscription requests are stopped by mOtherSubPurchase; one-time items pass
            // this check.
            if (isSub && ((GooglePlayServiceImpl) mPaymentService).mOtherSubPurchase != null) {
                show1BtnDialog(getString(R.string.payment_own_this_item));
            } else {
                if (!googlePlayService.isUnhandPurchases()) {
                    if (googlePlayService.isOwnSubPurchase()) {
                        // With an auto-renewing subscription already owned, nothing is bought. The
                        // owned purchases are sent for server confirmation, and the method
                        // returns.
                        if (googlePlayService.getSubPurchase().isAutoRenewing()) {
                            show1BtnDialog(getString(R.string.payment_has_charged_wait_all_ok));
                            if (googlePlayService.isUnhandPurchases()) {
                                List<Purchase> list = googlePlayService.getUnhandlePurchases();
                                for (Purchase purchase : list) {
                                    googlePlayService.confirmFromMasonServer(purchase);
                                }
                            }
                            if (googlePlayService.isOwnSubPurchase()) {
                                googlePlayService.confirmFromMasonServer(googlePlayService.getSubPurchase());
                            }
                            return;
                        }
                    }

                    // Copied into finals so that the anonymous callback can read them.
                    final int myindex = index;
                    final boolean myISSubscribe = isSub;
                    // No dialog is opened for a negative index. A dialog the caller already
                    // opened, as in TransparentPaymentActivity, is still closed by the callbacks
                    // below, because they cancel mLoadingDialog.
                    if (index > -1) {
                        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
                        mLoadingDialog.show();
                    }
                    RestClient.getUserProfile(getUser_2().getUsr_id()).enqueue(new CustomCallBack<UserProfileBean>() {

                        @Override
                        public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {
                            // Caches the fresh profile. The posted event's isGold is true when
                            // isGuest is "0".
                            getUser_2().setComplete_profile_info(userProfileBean);
                            UserGoldServiceEvent event = new UserGoldServiceEvent();
                            event.isGold = "0".equals(userProfileBean.getStatus().getIsGuest());
                            EventUtils.post(event);

                            Utils.cancelDialog(mLoadingDialog);
                            mLoadingDialog = null;
                            // Already gold: nothing is bought, the local user is upgraded and the
                            // screen closes.
                            if (userProfileBean.getStatus().isGolden()) {
                                ToastUtils.textToast(App.getInstance(), R.string.payment_own_this_item);
                                update2Gold();
                                BasePaymentActivity.this.finish();
                            } else {
                                String extraDataStr = payJsonInfo(myindex);
                                if (myindex < 0) {
                                    googlePlayService.launchPurchaseFlow(BasePaymentActivity.this, __mSKU, ACITIVY_REQUEST_CODE, googlePlayService, extraDataStr);
                                } else {
                                    // 2 = recurring subscription, 1 = one-time purchase
                                    if (myISSubscribe) {
                                        googlePlayService.launchPSPurchaseFlow(BasePaymentActivity.this, myindex, 2, ACITIVY_REQUEST_CODE, extraDataStr);
                                    } else {
                                        googlePlayService.launchPSPurchaseFlow(BasePaymentActivity.this, myindex, 1, ACITIVY_REQUEST_CODE, extraDataStr);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserProfileBean> call, Throwable t) {
                            super.onFailure(call, t);
                            if (getRequestView() != null) {
                                getRequestView().loadFailed();
                            }
                            Utils.cancelDialog(mLoadingDialog);
                            mLoadingDialog = null;
                            SnackTopPopup popup = new SnackTopPopup(BasePaymentActivity.this, getString(R.string.network_offline));
                            popup.showAsDropDown(mToolbar);
                        }

                        @Override
                        public void onFinish(Call<UserProfileBean> call) {
                            super.onFinish(call);
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            if (getRequestView() != null) {
                                getRequestView().loadFailed();
                            }
                            Utils.cancelDialog(mLoadingDialog);
                            mLoadingDialog = null;
                        }
                    });
                } else {
                    // Unhandled purchases exist: instead of buying, each one is resent for
                    // confirmation, along with any owned subscription.
                    show1BtnDialog(getString(R.string.payment_has_charged_wait_all_ok));
                    List<Purchase> list = googlePlayService.getUnhandlePurchases();
                    for (Purchase purchase : list) {
                        googlePlayService.confirmFromMasonServer(purchase);
                    }
                    if (googlePlayService.isOwnSubPurchase()) {
                        googlePlayService.confirmFromMasonServer(googlePlayService.getSubPurchase());
                    }
                }
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        mPaymentService.setServiceListener(null);
        mPaymentService = null;
    }

    @Override
    public void onPlayFinished(Object obj) {
        final PaymentInfo result = (PaymentInfo) obj;
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        switch (result.resultStatus) {
            case -1005:
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
                customAlertDialog.builder()
                        .setCancelable(true)
                        .setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customAlertDialog.dismiss();
                            }
                        }).setMsg(R.string.payment_alert_content)
                        .setCanceledOnTouchOutside(true)
                        .setPositiveButton(R.string.payment_alert_btn_send_back, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("feedback_topic", 0);
                                openPage("Feedback", bundle);
                            }
                        }).show();
                break;
            case 10002:
                break;
            case 10000:
                mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
                mLoadingDialog.show();
                break;
            case 10006:
            case 11007:
                update2Gold();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Revenue, type and SKU come from the PaymentInfo, while the currency is a fixed
                // "USD".
                eventValue.put("af_revenue", result.price);
                eventValue.put("af_content_type", result.itemType);
                eventValue.put("af_content_id", result.sku);
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(this.getApplicationContext(), "af_purchase", eventValue);
                BasePaymentActivity.this.finish();
                break;
            default:
                ToastUtils.textToast(this, R.string.payment_fail_2_pay);
                break;
        }
    }

}
