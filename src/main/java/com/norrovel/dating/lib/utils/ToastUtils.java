/*
 * Shows short toasts from a string or a string resource, with overloads that use the application
 * context when none is given.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.widget.Toast;

import com.norrovel.dating.lib.app.App;

/**
 * Toasts; the "once" forms replace the toast on screen instead of queueing another.
 */
public class ToastUtils {

    /**
     * Holds only the toast from the last textToastOnce call. Cancelling it before showing the next
     * means repeated once-calls show just the newest text. Plain textToast calls never touch it.
     */
    private static Toast onceToast;

    public static void textToast(Context context, int resId) {
        textToast(context, context.getString(resId));
    }

    public static void textToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void textToast(int resId) {
        textToast(App.getInstance(), resId);
    }

    public static void textToast(String text) {
        textToast(App.getInstance(), text);
    }

    public static void textToastOnce(Context context, int resId) {
        textToastOnce(context, context.getString(resId));
    }

    public static void textToastOnce(Context context, String text) {
        if (onceToast != null) onceToast.cancel();
        onceToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        onceToast.show();
    }
}
