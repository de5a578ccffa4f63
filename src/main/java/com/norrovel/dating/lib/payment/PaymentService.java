package com.norrovel.dating.lib.payment;

import android.content.Intent;

/**
 * A store's payment service: loads the items on sale, then buys them. Results reach the
 * PaymentServiceListener.
 */
public interface PaymentService {

    void setServiceListener(PaymentServiceListener listener);

    void startSetup();

    /** Takes the purchase screen's answer; false when the result is not a purchase's. */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
