package com.norrovel.dating.lib.bean.message;

/**
 * A shown new-message notification: from whom, and whether it asks for the private album (1).
 */
public class MyNotification {

    private Integer userId;
    private int type;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
