/*
 * Reads resources through the application instance so callers need no context, wraps findViewById,
 * and throttles repeated clicks with one shared timestamp.
 */
package com.norrovel.dating.lib.utils;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.norrovel.dating.lib.app.App;

/**
 * Resource look-ups through the application, and small view helpers.
 */
public class ViewUtils {

    private static final long FAST_CLICK_MS = 500;
    /**
     * Shared by all callers, so a click on one view within 500 ms of a click that passed on any
     * other view also counts as fast.
     */
    private static long lastClick;

    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static boolean getBoolean(int resId) {
        return App.getInstance().getResources().getBoolean(resId);
    }

    public static String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return App.getInstance().getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return App.getInstance().getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return App.getInstance().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return App.getInstance().getResources().getDrawable(resId);
    }

    /** True when this call comes within half a second of the last one that passed. */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Zero means no click has passed yet. A fast click does not move the timestamp; for
        // example, calls at 1000, 1300 and 1600 ms give pass, fast, pass, since 1600 is 600 ms
        // after 1000.
        if (lastClick != 0 && now - lastClick < FAST_CLICK_MS) return true;
        lastClick = now;
        return false;
    }
}
