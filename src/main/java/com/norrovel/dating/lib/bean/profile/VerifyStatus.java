package com.norrovel.dating.lib.bean.profile;

/**
 * Where a member's photo and income verifications stand: "0" none, "1" verified, "2" in review.
 */
public class VerifyStatus {

    private String photo_verify;
    private String income_verify;

    public String getPhoto_verify() {
        return photo_verify;
    }

    public void setPhoto_verify(String photo_verify) {
        this.photo_verify = photo_verify;
    }

    public String getIncome_verify() {
        return income_verify;
    }

    public void setIncome_verify(String income_verify) {
        this.income_verify = income_verify;
    }

}
