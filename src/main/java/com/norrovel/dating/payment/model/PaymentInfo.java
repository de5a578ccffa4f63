package com.norrovel.dating.payment.model;

/**
 * A payment service's result: the store (paymentStyle 0 is Google Play), the status and, for a
 * setup, the inventory in obj; for a purchase, its price, item type and SKU.
 */
public class PaymentInfo {

    public int paymentStyle;
    public int resultStatus;
    public Object obj;
    public String msg;
    public String price;
    public String itemType;
    public String sku;

    public PaymentInfo(int resultStatus) {
        this.resultStatus = resultStatus;
    }
}
