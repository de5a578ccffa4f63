/*
 * Holds an item on sale as the store's JSON describes it: the SKU, the price as a display string,
 * and the same price in micros as a number.
 */
package com.norrovel.dating.payment.google;

import com.alibaba.fastjson.JSONObject;

/**
 * An item on sale as the store describes it.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;

    public SkuDetails(String json) {
        JSONObject o = JSONObject.parseObject(json);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
        // getLongValue gives 0 when the key is missing, so a zero amount can mean no amount was
        // sent.
        mPriceAmountMicros = o.getLongValue("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
