package com.norrovel.dating.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of messages.
 */
public class TimeUtils {

    /** The time a message gets when it carries none. */
    public static Date getMessageSendDate() {
        return new Date();
    }

    public static long getTimeMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }

    /** The time inside a conversation: the hour today, else the day and hour. */
    public static String transformTimeInside(Date date) {
        return format(isToday(date) ? "HH:mm" : "MMM d, HH:mm", date);
    }

    /** The time on a conversation's row: the hour today, else the date. */
    public static String transformTimeOutSide(Date date) {
        return date == null ? "" : format(isToday(date) ? "HH:mm" : "MM/dd/yyyy", date);
    }

    private static boolean isToday(Date date) {
        Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
        then.setTime(date == null ? new Date() : date);
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date == null ? new Date() : date);
    }
}
