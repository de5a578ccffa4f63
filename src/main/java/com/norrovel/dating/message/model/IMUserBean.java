/*
 * A Realm model of a group chat sender, keyed like IMUser by signed-in member and sender so two
 * accounts on one device stay apart; RoomMsg links to it to show the sender's name and photo.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A member who wrote in a group chat, as the chat shows them.
 */
public class IMUserBean extends RealmObject {

    @PrimaryKey
    private String id;
    private String ownerUsrId;
    private int userid;
    private String username;
    private String photo;
    private String gender;
    private String age;
    private String block_by_me;
    private String hide_by_me;
    private String country;
    private String state;
    private String city;

    /**
     * Realm needs a public no-argument constructor to build the objects it reads back.
     */
    public IMUserBean() {
    }

    /** The member userid as seen by the signed-in member ownerUsrId. */
    public IMUserBean(String ownerUsrId, int userid) {
        // Owner "42" and member 9 give the id "42_9".
        this.id = ownerUsrId + "_" + userid;
        this.ownerUsrId = ownerUsrId;
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    /**
     * Changes only userid; id keeps the value it was built with.
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public String getHide_by_me() {
        return hide_by_me;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
