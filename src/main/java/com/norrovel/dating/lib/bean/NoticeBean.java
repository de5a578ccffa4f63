package com.norrovel.dating.lib.bean;

/**
 * The unread counts the app keeps: messages and new moments notifications.
 */
public class NoticeBean {

    public int message_count;
    private int moment_new_notification_count;

    public void setMoment_new_notification_count(int count) {
        moment_new_notification_count = count;
    }
}
