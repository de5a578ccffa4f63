package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The other member of a one-to-one conversation, with its last message.
 */
public class IMUser extends RealmObject {

    @PrimaryKey
    private String imUserID;
    private String usrId;
    private Integer userid;
    private String username;
    private String body;
    private Date time;
    private boolean sync;

    public IMUser() {
    }

    /** The member userid as seen by the signed-in member usrId. */
    public IMUser(String usrId, Integer userid) {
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
}
