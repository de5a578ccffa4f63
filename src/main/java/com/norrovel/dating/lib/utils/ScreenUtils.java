/*
 * Hides the soft keyboard, converts dp to pixels, and keeps unsent chat drafts in a private
 * preferences file.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen helpers.
 */
public class ScreenUtils {

    public static void hideSoftKeyboardIfShow(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        // With no activity or no focused view there is no window token to hide the keyboard from,
        // so the call does nothing.
        if (focus == null) return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dip2px(Context context, int dp) {
        // Uses the given context's display density; for example, 10 dp at density 2.75 gives 27.5,
        // which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density, so no context is needed.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Unsent chat texts, kept per member id. */
    public static class MessageDraftUtils {

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("message_draft", Context.MODE_PRIVATE);
        }

        public static String fetch(Context context, String key) {
            // A member with no draft gets an empty string, not null.
            return prefs(context).getString(key, "");
        }

        public static void store(Context context, String key, String value) {
            prefs(context).edit().putString(key, value).apply();
        }
    }
}
