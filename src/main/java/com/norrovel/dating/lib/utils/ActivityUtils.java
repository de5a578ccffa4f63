/*
 * Starts activities either from an explicit class or from a page name that CorePageManager turns
 * into an intent. Each shorter overload forwards, directly or through another overload, to the
 * four-argument form of its family, passing a null bundle or zero flags. Adding zero flags leaves
 * the intent's flags unchanged. The single instance is created lazily under the class lock.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Starts activities by class or by page name.
 */
public class ActivityUtils {

    private static ActivityUtils instance;

    public static synchronized ActivityUtils getInstance() {
        if (instance == null) instance = new ActivityUtils();
        return instance;
    }

    public void switchActivity(Context context, Class cls, Bundle bundle) {
        switchActivity(context, cls, bundle, 0);
    }

    public void switchActivity(Context context, Class cls, int flags) {
        switchActivity(context, cls, null, flags);
    }

    public void switchActivity(Context context, Class cls, Bundle bundle, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) intent.putExtras(bundle);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public void openPage(Context context, String pageName) {
        openPage(context, pageName, null);
    }

    public void openPage(Context context, String pageName, Bundle bundle) {
        openPage(context, pageName, bundle, 0);
    }

    public void openPage(Context context, String pageName, Bundle bundle, int flags) {
        // The intent comes wholly from CorePageManager for this page name; only the flags are
        // added here.
        Intent intent = CorePageManager.getInstance().getIntent(context, pageName, bundle);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
