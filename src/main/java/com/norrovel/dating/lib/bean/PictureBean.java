/*
 * Describes one stored picture by its id, its picture string and its type. It is Serializable so
 * that beans holding it, such as UserProfileItemBean, can themselves be serialized.
 */
package com.norrovel.dating.lib.bean;

/**
 * A photo of a member's profile or moment.
 */
public class PictureBean implements java.io.Serializable {

    private String picture_id;
    private String picture;
    private String type;

    public String getPicture_id() {
        return picture_id;
    }

    public void setPicture_id(String picture_id) {
        this.picture_id = picture_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
