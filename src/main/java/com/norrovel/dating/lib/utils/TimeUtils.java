package com.norrovel.dating.lib.utils;

import java.util.Date;

/**
 * Times of messages.
 */
public class TimeUtils {

    /** The time a message gets when it carries none. */
    public static Date getMessageSendDate() {
        return new Date();
    }
}
