/*
 * Maps each SKU to its store details, so a later lookup by SKU finds what setup loaded.
 */
package com.norrovel.dating.payment.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of the items on sale, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        // A second entry with the same SKU replaces the first.
        mSkuMap.put(details.getSku(), details);
    }
}
