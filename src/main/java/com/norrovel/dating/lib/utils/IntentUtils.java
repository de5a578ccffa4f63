package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * Opens screens for beans.
 */
public class IntentUtils {

    /** The "MyProfileActivity" page reads the member's id from this extra. */
    public static final String EXTRA_USER_ID = "usr_id";

    public static void toUserProfile(Context context, UserProfileItemBean user) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_ID, user.getUsr_id());
        ActivityUtils.getInstance().openPage(context, "MyProfileActivity", bundle);
    }
}
