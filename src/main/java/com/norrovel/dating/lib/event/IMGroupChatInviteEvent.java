/*
 * Carries the group name and the invited members' list items; both fields are final and are set
 * once by the constructor.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

/**
 * Members were invited to the group chat groupName.
 */
public class IMGroupChatInviteEvent {

    public final String groupName;
    public final List<UserProfileItemBean> list;

    public IMGroupChatInviteEvent(String groupName, List<UserProfileItemBean> list) {
        this.groupName = groupName;
        this.list = list;
    }
}
