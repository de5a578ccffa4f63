package com.norrovel.dating.lib.constant.im;

/**
 * Who the other side of a chat is: a member or one of the service accounts.
 */
public enum UserType {
    NORMAL, SUPPORT, LIVESUPPORT, MMCOUNSELOR
}
