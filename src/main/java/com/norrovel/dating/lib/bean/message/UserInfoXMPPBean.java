package com.norrovel.dating.lib.bean.message;

/**
 * What the chat screens know of the other member.
 */
public class UserInfoXMPPBean {

    private Picture picture;

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public static class Picture {
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
