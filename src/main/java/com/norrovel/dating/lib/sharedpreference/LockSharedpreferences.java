/*
 * Reads and writes two booleans in the private "lock" preferences file; both read as false until
 * they are set.
 */
package com.norrovel.dating.lib.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The privacy switches: hide the profile from all, or show it to favourites only.
 */
public class LockSharedpreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lock", Context.MODE_PRIVATE);
    }

    public static boolean getHideToAll(Context context) {
        return prefs(context).getBoolean("hide_to_all", false);
    }

    public static void setHideToAll(Context context, boolean value) {
        // apply writes to disk in the background, but a get right after already sees the new value
        // in memory.
        prefs(context).edit().putBoolean("hide_to_all", value).apply();
    }

    public static boolean getShowtofavoriteonly(Context context) {
        // Stored under its own key, independent of hide_to_all.
        return prefs(context).getBoolean("show_to_favorite_only", false);
    }

    public static void setShowtofavoriteonly(Context context, boolean value) {
        prefs(context).edit().putBoolean("show_to_favorite_only", value).apply();
    }
}
