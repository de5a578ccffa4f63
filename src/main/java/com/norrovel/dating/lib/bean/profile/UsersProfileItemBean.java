/*
 * Wraps a list of UserProfileItemBean rows under data; getData returns null until it is set.
 */
package com.norrovel.dating.lib.bean.profile;

import java.util.List;

/**
 * A list of members.
 */
public class UsersProfileItemBean {

    private List<UserProfileItemBean> data;

    public List<UserProfileItemBean> getData() {
        return data;
    }

    public void setData(List<UserProfileItemBean> data) {
        this.data = data;
    }
}
