/*
 * A Realm model of one message in a one-to-one conversation, tied to its conversation through
 * imUser. Own messages are built by ChatDataActivity with both ids set to the same random UUID and
 * then updated through sendState. Received ones are saved by IMMessageListenerTask after a check
 * on either id.
 */
package com.norrovel.dating.message.model;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.R;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A one-to-one message. fromMe is 1 for own messages; unread is 0 while a received one is unread.
 */
public class Msg extends RealmObject {

    @PrimaryKey
    private String messageid;
    /**
     * Equal to messageid for messages sent from here; IMMessageListenerTask drops an incoming
     * message when either id is already stored.
     */
    private String appmessageid;
    private String body;
    private String type;
    /**
     * For own messages, holds one of ChatListAdapter's sending, sent or failed states.
     */
    private int sendState;
    private int fromMe;
    /**
     * Own messages are saved with 1 too, and so are received ones while their chat is open.
     */
    private int unread;
    /**
     * Conversation queries filter on imUser.imUserID and sort by time, so both must be set before
     * saving.
     */
    private IMUser imUser;
    private Date time;
    private Integer senderId;
    private int receiverid;
    /**
     * Set after an image upload to the link sent to the receiver, in place of the local path.
     */
    private String link;
    private int ix;
    private int iy;
    private Picture picture;
    private String emailTitle;
    private String emailId;
    private String requestAlbumStatus;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** What the conversation row shows for this message: "[image]" for an image, else its body. */
    public String rowBody() {
        // For an image, body holds the local file path given to sendMsg, so the row shows the
        // image_message string instead; any other type shows its body unchanged.
        return MsgType.TYPE.IMAGE.toString().equals(type) ? App.getInstance().getString(R.string.image_message) : body;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getFromMe() {
        return fromMe;
    }

    public void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public IMUser getImUser() {
        return imUser;
    }

    public void setImUser(IMUser imUser) {
        this.imUser = imUser;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public int getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(int receiverid) {
        this.receiverid = receiverid;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }

    public void setIy(int iy) {
        this.iy = iy;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setRequestAlbumStatus(String requestAlbumStatus) {
        this.requestAlbumStatus = requestAlbumStatus;
    }
}
