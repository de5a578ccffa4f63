package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.message.model.IMUser;

/**
 * Chat helpers.
 */
public class IMUtils {

    /** The service accounts go by their usernames; the counselor only where it is shown. */
    public static UserType getImUserType(IMUser user, boolean showMMCounselor) {
        String name = user == null || user.getUsername() == null ? "" : user.getUsername().toLowerCase();
        if ("support".equals(name)) return UserType.SUPPORT;
        if ("livesupport".equals(name)) return UserType.LIVESUPPORT;
        if (showMMCounselor && "mmcounselor".equals(name)) return UserType.MMCOUNSELOR;
        return UserType.NORMAL;
    }
}
