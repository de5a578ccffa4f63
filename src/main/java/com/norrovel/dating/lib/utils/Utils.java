package com.norrovel.dating.lib.utils;

import android.app.Dialog;

/**
 * Small shared helpers.
 */
public class Utils {

    /** Cancels the dialog if there is one and it is shown. */
    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }
}
