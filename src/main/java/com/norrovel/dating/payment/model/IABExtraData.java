package com.norrovel.dating.payment.model;

/**
 * The extra data sent with a purchase: who bought and which plan.
 */
public class IABExtraData {

    public String username;
    public int index;
}
