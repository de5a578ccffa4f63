/*
 * Returns a new CustomProgressDialog on each call; nothing here shows it, so the caller shows and
 * dismisses it.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;

import com.norrovel.dating.lib.dialog.CustomProgressDialog;

/**
 * Makes the app's progress dialog.
 */
public class ProgressDialogUtil {

    public static CustomProgressDialog getCustomProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
