package com.norrovel.dating.lib.payment;

/**
 * Hears a PaymentService: the setup's result and each purchase's result.
 */
public interface PaymentServiceListener {

    void onObtainInfoFinished(Object obj);

    void onPlayFinished(Object obj);
}
