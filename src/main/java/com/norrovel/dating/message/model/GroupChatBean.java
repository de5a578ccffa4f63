/*
 * A Realm object stored per group chat room. It holds the room's display name, owner and admin
 * count, along with the last message's sender, type, body and time and a count of new messages.
 */
package com.norrovel.dating.message.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A group chat (a room, keyed by its JID) and its last message, as the conversation list shows it.
 */
public class GroupChatBean extends RealmObject {

    /**
     * The room's JID and primary key; the invite path looks the room up by it, and RoomMsg stores
     * the same string to tie messages to the room.
     */
    @PrimaryKey
    private String groupChatName;
    /**
     * The human-readable name typed when the room was created; the invite path sends it along with
     * the room name.
     */
    private String groupChatNaturalName;
    private Date time;
    private int adminCount;
    private String owner;
    private String message_type;
    private int userid;
    private String username;
    private String body;
    /**
     * Starts at 0 for a new object; boxed, so it can also be set to null.
     */
    private Integer newMsgCount = 0;

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatNaturalName() {
        return groupChatNaturalName;
    }

    public void setGroupChatNaturalName(String groupChatNaturalName) {
        this.groupChatNaturalName = groupChatNaturalName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getAdminCount() {
        return adminCount;
    }

    public void setAdminCount(int adminCount) {
        this.adminCount = adminCount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public Integer getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(Integer newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
