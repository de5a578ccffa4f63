package com.norrovel.dating.payment.model;

/**
 * A plan on the payment screen: its button text, price detail and saving, and the SKU index it buys.
 */
public class ItemInfo {

    public String btnText;
    public String detail;
    public String save;
    public int index;
    public boolean isSub;
    public String price;
    public String num;
    public int month;

    public ItemInfo(String btnText, String detail, String save) {
        this.btnText = btnText;
        this.detail = detail;
        this.save = save;
    }
}
