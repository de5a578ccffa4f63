/*
 * Stand-in for Google Play in-app billing (a billing service that cannot run here). It knows the
 * SKUs that config.xml names and their prices, owns no purchase and answers every purchase as not
 * paid. Only test code records a paid purchase (recordPurchase), as the Play purchase screen would.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** config.xml's SKU names and their prices in US dollars. */
    private static final String[][] PRICES = {{"google_play_skus_1_month", "29.99"},
            {"google_play_skus_3_months", "59.99"}, {"google_play_skus_6_months", "89.99"},
            {"google_play_skus_5_days", "4.99"}};

    private static volatile InAppBillingService instance;

    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<>();
    /** Purchases recorded by tests: token -> SKU. */
    private final Map<String, String> mRecorded = new ConcurrentHashMap<>();
    /** Purchases the Play account owns, as JSON by item type. */
    private final Map<String, List<String>> mOwned = new HashMap<>();

    private InAppBillingService(Context context) {
        mContext = context;
        for (String[] price : PRICES) {
            int id = context.getResources().getIdentifier(price[0], "string", context.getPackageName());
            if (id != 0) mPrices.put(context.getString(id), price[1]);
        }
    }

    /** The billing service of this app. */
    public static synchronized InAppBillingService getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app) instance = new InAppBillingService(app);
        return instance;
    }

    /** The details, as JSON, of each SKU asked for that the store knows. */
    public synchronized List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            String price = mPrices.get(sku);
            if (price == null) continue;
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("price", "$" + price);
            json.put("price_amount_micros", Math.round(Double.parseDouble(price) * 1000000));
            details.add(json.toJSONString());
        }
        return details;
    }

    /** The purchases of this item type ("inapp" or "subs") that the account owns. */
    public synchronized List<String> getPurchases(String itemType) {
        List<String> owned = mOwned.get(itemType);
        return owned == null ? new ArrayList<String>() : new ArrayList<>(owned);
    }

    /** The purchase screen's answer to buying a SKU: never paid here. */
    public Intent buy(String sku, String itemType, String developerPayload) {
        int response = mPrices.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE;
        Log.i("InAppBilling", "buy " + sku + " (" + itemType + "): not paid");
        return new Intent().putExtra(RESPONSE_CODE, response);
    }

    public synchronized void consume(String token) {
        List<String> owned = mOwned.get("inapp");
        if (owned != null) owned.removeIf(json -> token.equals(JSONObject.parseObject(json).getString("purchaseToken")));
    }

    /** For test code only: records a paid purchase and returns the purchase screen's answer. */
    public synchronized Intent recordPurchase(String sku, String itemType, String developerPayload) {
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA." + (mRecorded.size() + 1));
        json.put("productId", sku);
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("developerPayload", developerPayload);
        json.put("autoRenewing", "subs".equals(itemType));
        mRecorded.put(json.getString("purchaseToken"), sku);
        if (!mOwned.containsKey(itemType)) mOwned.put(itemType, new ArrayList<String>());
        mOwned.get(itemType).add(json.toJSONString());
        return new Intent().putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, json.toJSONString());
    }

    /** Whether a purchase of this SKU with this token was paid. */
    public static boolean isPaid(String token, String sku) {
        InAppBillingService billing = instance;
        return billing != null && sku.equals(billing.mRecorded.get(token));
    }
}
