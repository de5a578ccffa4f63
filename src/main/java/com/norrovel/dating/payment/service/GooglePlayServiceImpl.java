/*
 * Runs Google Play in-app billing against a fixed list of SKUs and reports results to one
 * PaymentServiceListener. startSetup, posted to the app handler, builds an Inventory of SKU
 * details and loads the owned in-app purchases and subscriptions. It then sends each owned
 * purchase to the server's confirm endpoint and reports SETUP_OK with the Inventory after the last
 * answer. A purchase flow records its request code, listener and item type, which
 * handleActivityResult matches against. New purchases also go through confirm, which consumes
 * in-app items only after the server accepts them. release stops all later reports.
 */
package com.norrovel.dating.payment.service;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.vending.billing.InAppBillingService;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.OnIabPurchaseFinishedListener;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.google.SkuDetails;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.PaymentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Payments through Google Play in-app billing. Setup loads the SKUs' details and the purchases the
 * Play account owns, has the server confirm those, then reports the Inventory. A purchase counts
 * only once the server confirms it.
 */
public class GooglePlayServiceImpl implements PaymentService, OnIabPurchaseFinishedListener {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /** Setup done; obj holds the Inventory. */
    public static final int SETUP_OK = 11005;
    public static final int PURCHASE_NOT_PAID = -1005;
    /** The server is confirming a purchase made earlier. */
    public static final int CONFIRMING = 10000;
    public static final int CONFIRM_FAILED = 10001;
    /** The server confirmed the purchase just made. */
    public static final int PURCHASE_CONFIRMED = 10006;
    /** The server confirmed a purchase made earlier. */
    public static final int EARLIER_PURCHASE_CONFIRMED = 11007;

    interface Api {
        @FormUrlEncoded
        @POST("payment/confirm")
        Call<BaseBean> confirm(@Field("sku") String sku, @Field("item_type") String itemType, @Field("token") String token);
    }

    /**
     * Matches a run of digits with at most one comma and one dot, so "$1,299.99" yields
     * "1,299.99".
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+,?\\d*\\.?\\d*");
    private static GooglePlayServiceImpl instance;

    /** A subscription of this Play account that another member bought. */
    public Purchase mOtherSubPurchase;
    private final App mApp;
    private final InAppBillingService mBilling;
    private final List<String> mSkus;
    private final List<Purchase> mUnhandled = new ArrayList<>();
    private Purchase mSubPurchase;
    private Inventory mInventory;
    private PaymentServiceListener mListener;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private String mItemType;
    /**
     * Starts at -1, so handleActivityResult ignores any result until a purchase flow has set a
     * request code.
     */
    private int mRequestCode = -1;
    private boolean mReleased;

    private GooglePlayServiceImpl(App app, List<String> skus) {
        mApp = app;
        mBilling = InAppBillingService.getInstance(app);
        mSkus = skus;
    }

    /** The shared service for the 1-, 3- and 6-month plans. */
    public static GooglePlayServiceImpl getInstance(App app) {
        // A different App object replaces the shared instance, so the instance never outlives the
        // App it was built with.
        if (instance == null || instance.mApp != app) {
            instance = new GooglePlayServiceImpl(app, Arrays.asList(app.getString(R.string.google_play_skus_1_month),
                    app.getString(R.string.google_play_skus_3_months), app.getString(R.string.google_play_skus_6_months)));
        }
        return instance;
    }

    /** A service of its own for one SKU; release it when done. */
    public static GooglePlayServiceImpl getInstanceBySKU(App app, String sku) {
        // Each call builds a new service, unlike getInstance, so the caller owns it and must call
        // release.
        return new GooglePlayServiceImpl(app, Collections.singletonList(sku));
    }

    public List<String> getSkus() {
        return mSkus;
    }

    /** The number in a formatted price as a plain decimal: "$1,299.99" gives "1299.99". */
    public static String findPrice(String price) {
        return findPriceAsWritten(price).replace(",", "");
    }

    /** The number in a formatted price as written: "$1,299.99" gives "1,299.99". */
    public static String findPriceAsWritten(String price) {
        Matcher matcher = NUMBER.matcher(price);
        // When no digits are found, such as in "Free", the result is "0".
        return matcher.find() ? matcher.group() : "0";
    }

    @Override
    public void setServiceListener(PaymentServiceListener listener) {
        mListener = listener;
    }

    @Override
    public void startSetup() {
        App.getHandler().post(() -> {
            // A release before the posted task runs skips the whole setup and sends no report.
            if (mReleased) return;
            final Inventory inventory = new Inventory();
            for (String json : mBilling.getSkuDetails(mSkus)) inventory.addSkuDetails(new SkuDetails(json));
            mInventory = inventory;
            // Owned purchases are reloaded each setup, so earlier state is cleared first.
            mUnhandled.clear();
            mSubPurchase = null;
            mOtherSubPurchase = null;
            for (String json : mBilling.getPurchases(ITEM_TYPE_INAPP)) mUnhandled.add(new Purchase(ITEM_TYPE_INAPP, json));
            String me = App.getUser_2() == null ? null : App.getUser_2().getUsername();
            for (String json : mBilling.getPurchases(ITEM_TYPE_SUBS)) {
                Purchase sub = new Purchase(ITEM_TYPE_SUBS, json);
                IABExtraData extra = JSON.parseObject(sub.getDeveloperPayload(), IABExtraData.class);
                // Only a subscription whose payload names the signed-in user counts as this
                // member's. Any other, including one with no payload or while signed out, goes to
                // mOtherSubPurchase. When several match, the last one read wins.
                if (me != null && extra != null && me.equals(extra.username)) mSubPurchase = sub;
                else mOtherSubPurchase = sub;
            }
            List<Purchase> owned = new ArrayList<>(mUnhandled);
            if (mSubPurchase != null) owned.add(mSubPurchase);
            // The inventory is reported once every owned purchase has its server answer.
            final int[] left = {owned.size()};
            Runnable report = () -> {
                if (--left[0] > 0 || mListener == null || mReleased) return;
                PaymentInfo info = new PaymentInfo(SETUP_OK);
                info.obj = inventory;
                mListener.onObtainInfoFinished(info);
            };
            // With nothing to confirm, the report runs at once: left goes from 0 to -1, which is
            // not above 0, so SETUP_OK is sent.
            if (owned.isEmpty()) report.run();
            // Each confirm also reports its own EARLIER_PURCHASE_CONFIRMED or CONFIRM_FAILED
            // through onPlayFinished before counting down.
            for (Purchase purchase : owned) confirm(purchase, EARLIER_PURCHASE_CONFIRMED, report);
        });
    }

    public boolean isUnhandPurchases() {
        return !mUnhandled.isEmpty();
    }

    public List<Purchase> getUnhandlePurchases() {
        // A copy, so callers cannot change the list that confirm removes from.
        return new ArrayList<>(mUnhandled);
    }

    public boolean isOwnSubPurchase() {
        return mSubPurchase != null;
    }

    public Purchase getSubPurchase() {
        return mSubPurchase;
    }

    /** Buys one SKU of the plans; type 2 is a subscription, 1 a one-time purchase. */
    public void launchPSPurchaseFlow(Activity activity, int index, int type, int requestCode, String extraData) {
        // The index selects from mSkus; for getInstance, 0, 1 and 2 are the 1-, 3- and 6-month
        // plans. Any type other than 2 buys in-app.
        launchPurchaseFlow(activity, mSkus.get(index), type == 2 ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP, requestCode, this, extraData);
    }

    /** Buys a SKU once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        // These three fields must be set before handleActivityResult runs, because it matches on
        // the request code and builds the Purchase from mItemType.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mItemType = itemType;
        // Play's purchase screen answers through the activity's result; the billing service answers at once.
        handleActivityResult(requestCode, Activity.RESULT_OK, mBilling.buy(sku, itemType, extraData));
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, so the caller can pass the result on to its
        // other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        String json = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        // A purchase counts as paid only with RESULT_OK, purchase data present and a billing
        // response of RESULT_OK. Anything else reaches the listener as null.
        boolean paid = resultCode == Activity.RESULT_OK && json != null
                && data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.RESULT_OK;
        mPurchaseListener.onIabPurchaseFinished(paid ? new Purchase(mItemType, json) : null);
        return true;
    }

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        // An unpaid flow is reported at once; a paid one is reported only after the server
        // answers.
        if (purchase == null) report(new PaymentInfo(PURCHASE_NOT_PAID));
        else confirm(purchase, PURCHASE_CONFIRMED, null);
    }

    /** Sends a purchase made earlier to the server again. */
    public void confirmFromMasonServer(Purchase purchase) {
        // CONFIRMING goes to the listener before the request, so the screen can show progress.
        report(new PaymentInfo(CONFIRMING));
        confirm(purchase, EARLIER_PURCHASE_CONFIRMED, null);
    }

    private void confirm(final Purchase purchase, final int status, final Runnable done) {
        RestClient.create(Api.class).confirm(purchase.getSku(), purchase.getItemType(), purchase.getToken())
                .enqueue(new CustomCallBack<BaseBean>() {
                    // Starts as a failure, so an error or an unanswered call reports
                    // CONFIRM_FAILED; only onSuccess replaces it.
                    private PaymentInfo result = new PaymentInfo(CONFIRM_FAILED);

                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // Only in-app items are consumed, and only after the server accepts them,
                        // so a refused purchase stays owned and can be sent again. Subscriptions
                        // are never consumed.
                        if (ITEM_TYPE_INAPP.equals(purchase.getItemType())) mBilling.consume(purchase.getToken());
                        // Removes only the same object loaded during setup; for a purchase just
                        // made, nothing is removed.
                        mUnhandled.remove(purchase);
                        result = new PaymentInfo(status);
                        SkuDetails details = mInventory == null ? null : mInventory.getSkuDetails(purchase.getSku());
                        // The price comes from the Inventory as a plain decimal, or null when
                        // setup has not loaded this SKU.
                        result.price = details == null ? null : findPrice(details.getPrice());
                        result.itemType = purchase.getItemType();
                        result.sku = purchase.getSku();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        result.msg = errorBean.getErrmsg();
                    }

                    @Override
                    public void onFinish(Call<BaseBean> call) {
                        // The result is reported before done runs, so during setup each
                        // confirmation result reaches the listener before SETUP_OK.
                        report(result);
                        if (done != null) done.run();
                    }
                });
    }

    private void report(PaymentInfo result) {
        // After release, or with no listener set, results are dropped.
        if (mListener != null && !mReleased) mListener.onPlayFinished(result);
    }

    @Override
    public void release() {
        mReleased = true;
        mListener = null;
    }
}
