package com.norrovel.dating.message.util;

import java.util.Date;

/**
 * Times of group chat messages.
 */
public class TimeUtils {

    /** See DateFormatUtils.stringToDateLocal. */
    public static Date stringToDateLocal(String utc) {
        return DateFormatUtils.stringToDateLocal(utc);
    }
}
