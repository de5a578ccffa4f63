package com.norrovel.dating.lib.analysis;

import android.util.Log;

/**
 * Records what the user does; events go to the log.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
