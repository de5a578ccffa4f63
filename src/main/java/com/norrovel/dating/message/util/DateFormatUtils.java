package com.norrovel.dating.message.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message times as the extensions carry them: UTC, "yyyy-MM-dd HH:mm:ss".
 */
public class DateFormatUtils {

    /** The time, or null when the text is not one. */
    public static Date stringToDateLocal(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc == null ? null : format.parse(utc);
        } catch (ParseException e) {
            return null;
        }
    }
}
