/*
 * Holds two lists of notifications, res and unsee_list, as plain fields with accessors. Either
 * list stays null until its setter runs.
 */
package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * The user's moments notifications (res) and those not seen before (unsee_list).
 */
public class ActivityBlogNotificationListBean {

    /**
     * There is no default list, so callers must check for null before iterating.
     */
    private List<ActivityBlogNotificationBean> unsee_list;
    private List<ActivityBlogNotificationBean> res;

    public List<ActivityBlogNotificationBean> getUnsee_list() {
        return unsee_list;
    }

    public void setUnsee_list(List<ActivityBlogNotificationBean> unsee_list) {
        this.unsee_list = unsee_list;
    }

    public List<ActivityBlogNotificationBean> getRes() {
        return res;
    }

    public void setRes(List<ActivityBlogNotificationBean> res) {
        this.res = res;
    }
}
