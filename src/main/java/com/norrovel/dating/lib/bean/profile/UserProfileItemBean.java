/*
 * Holds one member as shown in a list: id, name, gender, main photo, place, online and guest
 * flags, and the viewer's block, favorite and album access state. It is Serializable, and so is
 * its PictureBean, so a whole item can be serialized.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.PictureBean;

import java.io.Serializable;

/**
 * A member as a row of a list.
 */
public class UserProfileItemBean implements Serializable {

    private String usr_id;
    private String username;
    private String gender;
    private PictureBean picture;
    private String city;
    /**
     * city, online, isGuest, state and country are strings with setters only here; nothing in this
     * class reads them.
     */
    private String online;
    private String isGuest;
    private String state;
    private String country;
    private boolean blocked;
    /**
     * Only a getter is shown for it, and nothing in this class sets it, so it reads false until
     * something else writes the field.
     */
    private boolean favorited;
    /**
     * Reads 0 until setUser_can_access_my_private_ablum is called.
     */
    private int user_can_access_my_private_ablum;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** The main photo. */
    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setUser_can_access_my_private_ablum(int access) {
        this.user_can_access_my_private_ablum = access;
    }
}
