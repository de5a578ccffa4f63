/*
 * Picks between a URL and a gender placeholder for SimpleDraweeViews; setMyAvatar feeds the
 * signed-in user's photo and gender into setUserAvatar.
 */
package com.norrovel.dating.lib.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

/**
 * Puts photos into image views: a member's avatar, or the placeholder of its gender.
 */
public class PhotoLoader {

    public static void setImage(SimpleDraweeView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }

    /**
     * A non-empty URL wins over gender; otherwise "2" gives the female placeholder and "3" the
     * couple one, and every other value, male "1" and null included, gives the failed one.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, String url) {
        if (view == null) return;
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        } else if (MustacheManager.getInstance().getGender().isFemale(gender)) {
            view.setImageResource(R.drawable.main_avartar_female);
        } else if (MustacheManager.getInstance().getGender().isCouple(gender)) {
            view.setImageResource(R.drawable.main_avartar_couple);
        } else {
            view.setImageResource(R.drawable.main_avartar_failed);
        }
    }

    /** The signed-in user's avatar. */
    public static void setMyAvatar(SimpleDraweeView view) {
        // Each step allows null, so with no profile or no photo the view gets a gender
        // placeholder, and with no user at all it gets the failed one.
        UserBean user = App.getUser_2();
        UserProfileBean profile = user == null ? null : user.getComplete_profile_info();
        String photo = profile == null || profile.getPhoto() == null ? null : profile.getPhoto().getPicture();
        setUserAvatar(view, user == null ? null : user.getGender(), photo);
    }
}
