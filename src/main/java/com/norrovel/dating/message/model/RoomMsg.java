/*
 * A Realm model of one group chat message, keyed by messageid. It names its room by the
 * groupChatName string rather than by a link, and links the sender's IMUserBean for display.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A message of a group chat. fromMe and unread are 1 for own messages; others stay 0 (unread).
 */
public class RoomMsg extends RealmObject {

    @PrimaryKey
    private String messageid;
    /**
     * The same string as GroupChatBean's primary key, so a room's messages are found by value.
     */
    private String groupChatName;
    private String appmessageid;
    private String type;
    private String body;
    private Date time;
    private int fromMe;
    private int unread;
    /**
     * A link to the stored sender, so a change to that IMUserBean shows on every message that
     * points to it.
     */
    private IMUserBean imUserBean;
    private String sender;
    private int sendState;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getFromMe() {
        return fromMe;
    }

    public void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public IMUserBean getImUserBean() {
        return imUserBean;
    }

    public void setImUserBean(IMUserBean imUserBean) {
        this.imUserBean = imUserBean;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
