/*
 * Carries the other member's avatar icon, an error code and the flags that decide what a chat
 * screen allows, such as replying, winks, blocking and private album access. Most of these flags
 * are kept as strings.
 */
package com.norrovel.dating.lib.bean.message;

/**
 * What the chat screens know of the other member.
 */
public class UserInfoXMPPBean {

    private Picture picture;
    /** "0", or "125" when the member is gone. */
    private String errno;
    private String isOpenProfile;
    private String isWinked;
    /**
     * An Integer rather than an int, so it stays null when the value was never set; unboxing it
     * without a check would throw.
     */
    private Integer can_reply;
    private String block_by_me;
    /**
     * An int, so it reads 0 until set, whereas the string flags read null.
     */
    private int user_can_access_my_private_ablum;

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public String getErrno() {
        return errno;
    }

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public String getIsOpenProfile() {
        return isOpenProfile;
    }

    public void setIsOpenProfile(String isOpenProfile) {
        this.isOpenProfile = isOpenProfile;
    }

    public String getIsWinked() {
        return isWinked;
    }

    public void setIsWinked(String isWinked) {
        this.isWinked = isWinked;
    }

    public Integer getCan_reply() {
        return can_reply;
    }

    public void setCan_reply(Integer can_reply) {
        this.can_reply = can_reply;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public int getUser_can_access_my_private_ablum() {
        return user_can_access_my_private_ablum;
    }

    public void setUser_can_access_my_private_ablum(int access) {
        this.user_can_access_my_private_ablum = access;
    }

    /**
     * Nested holder for the icon string, so the picture is its own object; getPicture returns null
     * until it is set.
     */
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
