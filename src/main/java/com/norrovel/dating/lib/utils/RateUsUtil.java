/*
 * Shows a one-time prompt to rate the app in the store, tracked by a "shown" flag in a private
 * preferences file. Callers check shouldShow before showRateUsDialog.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;

/**
 * Asks once for a rating in the app store.
 */
public class RateUsUtil {

    private static final String PREFS = "rate_us";

    public static boolean shouldShow(Context context) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("shown", false);
    }

    public static void showRateUsDialog(final Context context, String msg) {
        // The flag is set before the dialog appears, so a cancelled or dismissed prompt also
        // counts as shown.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("shown", true).apply();
        new CustomAlertDialog(context).builder().setMsg(msg)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_rate_us, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The market scheme needs a store app to handle it; without one
                            // startActivity throws, and the tap then does nothing.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception ignored) {
                            // no store on this device
                        }
                    }
                }).show();
    }
}
