/*
 * Holds one purchase the store reports, read from the store's purchase JSON: the product id,
 * purchase token, developer payload and auto-renew flag, plus the item type the caller passes in.
 * The item type is not part of the JSON, so the caller decides whether the purchase is in-app or a
 * subscription.
 */
package com.norrovel.dating.payment.google;

import com.alibaba.fastjson.JSONObject;

/**
 * A purchase the store reports: its SKU, token and the extra data the app sent with it.
 */
public class Purchase {

    private final String mItemType;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;
    private final boolean mAutoRenewing;

    public Purchase(String itemType, String json) {
        // With fastjson, a key missing from the JSON gives null for getString and false for
        // getBooleanValue, so absent fields do not throw here.
        JSONObject o = JSONObject.parseObject(json);
        mItemType = itemType;
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
        mDeveloperPayload = o.getString("developerPayload");
        mAutoRenewing = o.getBooleanValue("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }
}
