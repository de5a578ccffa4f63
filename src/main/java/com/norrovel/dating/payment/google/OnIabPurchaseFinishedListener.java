package com.norrovel.dating.payment.google;

/**
 * Hears the end of a purchase flow: the purchase, or null when it was not paid.
 */
public interface OnIabPurchaseFinishedListener {

    void onIabPurchaseFinished(Purchase purchase);
}
