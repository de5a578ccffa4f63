package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * Someone acted on a member (action "action_block_user": blocked).
 */
public class UserProfileBlockEvent {

    public String action;
    public UserProfileItemBean userProfileItemBean;
}
