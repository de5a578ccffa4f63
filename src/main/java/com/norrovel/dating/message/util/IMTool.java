package com.norrovel.dating.message.util;

import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.message.model.IMUserBean;

/**
 * Converts chat members to the beans the other screens take.
 */
public class IMTool {

    public static UserProfileItemBean iMUserToUserProfileItemBean(IMUserBean user) {
        UserProfileItemBean bean = new UserProfileItemBean();
        bean.setUsr_id(user.getUserid() + "");
        bean.setUsername(user.getUsername());
        bean.setGender(user.getGender());
        if (user.getPhoto() != null) {
            PictureBean picture = new PictureBean();
            picture.setPicture(user.getPhoto());
            bean.setPicture(picture);
        }
        return bean;
    }
}
