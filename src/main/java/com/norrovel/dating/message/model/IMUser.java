/*
 * A Realm model for one row of the conversation list, keyed per pair of signed-in member and other
 * member, so each account on the device keeps its own conversations; Msg objects link to it and
 * are found through imUser.imUserID.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The other member of a one-to-one conversation, with its last message.
 */
public class IMUser extends RealmObject {

    /**
     * Built as usrId + "_" + userid, the same string ChatDataActivity queries with, so both must
     * keep that form.
     */
    @PrimaryKey
    private String imUserID;
    private String usrId;
    private Integer userid;
    private String username;
    /**
     * The last message's row text, which ChatDataActivity takes from Msg.rowBody, so an image
     * shows as its label rather than its file path.
     */
    private String body;
    private Date time;
    private boolean sync;
    /** "1" when the signed-in member blocked this one. */
    private String block_by_me;
    private String isGuest;
    private String gender;
    private String city;
    private String online;
    private String state;
    private String country;

    /**
     * Realm needs a public no-argument constructor to build the objects it reads back.
     */
    public IMUser() {
    }

    /** The member userid as seen by the signed-in member usrId. */
    public IMUser(String usrId, Integer userid) {
        // For signed-in member 42 and other member 7, this gives the key "42_7".
        this.imUserID = usrId + "_" + userid;
        this.usrId = usrId;
        this.userid = userid;
    }

    public String getImUserID() {
        return imUserID;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public String getOnline() {
        return online;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
