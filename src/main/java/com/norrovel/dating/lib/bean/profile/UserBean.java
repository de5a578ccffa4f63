/*
 * Holds the signed-in user's id, name, jid, gender, age, token and complete profile, and derives
 * gold status from the guest flag.
 */
package com.norrovel.dating.lib.bean.profile;

/**
 * The signed-in user, as the login answers it.
 */
public class UserBean {

    private String usr_id;
    private String username;
    private String jid;
    private String gender;
    /**
     * Age is a string here, not a number, so any numeric comparison needs the caller to parse it.
     */
    private String age;
    private String token;
    /**
     * Starts at 1, so a bean whose guest flag was never set counts as a guest and isGolden returns
     * false.
     */
    private int is_guest = 1;
    private UserProfileBean complete_profile_info;

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIs_guest() {
        return is_guest;
    }

    /**
     * setIsGuest and setIs_guest both write the same field, so whichever is called last wins.
     */
    public void setIsGuest(int isGuest) {
        this.is_guest = isGuest;
    }

    public void setIs_guest(int isGuest) {
        this.is_guest = isGuest;
    }

    /** A gold member is one that is no longer a guest. */
    public boolean isGolden() {
        // Only exactly 0 counts: 1, 2 or any other value gives false.
        return is_guest == 0;
    }

    public UserProfileBean getComplete_profile_info() {
        return complete_profile_info;
    }

    public void setComplete_profile_info(UserProfileBean complete_profile_info) {
        this.complete_profile_info = complete_profile_info;
    }
}
