package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;

/**
 * The app's stock alerts.
 */
public class CustomAlertDialogUtil {

    /** Tells that a feature is for gold members; its button opens the "Upgrade" page. */
    public static CustomAlertDialog getGoldenUpgradeDialog(final Context context, String title, String msg) {
        CustomAlertDialog dialog = new CustomAlertDialog(context).builder();
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
        return dialog.setMsg(msg)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_upgrade, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.getInstance().openPage(context, "Upgrade");
                    }
                });
    }

    /** Asks to open the user's own profile; its button runs the given action, if any. */
    public static CustomAlertDialog getOpenProfileDialog(Context context, final Runnable runnable) {
        return new CustomAlertDialog(context).builder()
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_open_profile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (runnable != null) runnable.run();
                    }
                });
    }
}
