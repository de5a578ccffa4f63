package com.norrovel.dating.message.db;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.RoomMsg;

import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The message store: group chats and their messages, one-to-one messages and their members. Each
 * instance holds a Realm until closeRealm.
 */
public class MessageDao {

    public Realm mRealm = Realm.getDefaultInstance();

    public GroupChatBean getGroupChatByName(String groupChatName) {
        return mRealm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName).findFirst();
    }

    public void saveOrUpdate(GroupChatBean groupChatBean) {
        save(groupChatBean);
    }

    public void saveRoomMsg(RoomMsg roomMsg) {
        save(roomMsg);
    }

    public RoomMsg getRoomMsgByMessageID(String messageId) {
        return mRealm.where(RoomMsg.class).equalTo("messageid", messageId).findFirst();
    }

    /** The room's message with the latest time, or null. */
    public RoomMsg getLatestRoomMsg(String groupChatName) {
        RealmResults<RoomMsg> messages = mRealm.where(RoomMsg.class).equalTo("groupChatName", groupChatName)
                .findAllSorted("time", Sort.DESCENDING);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** The room's messages, the oldest first. */
    public RealmResults<RoomMsg> getRoomMsgs(String groupChatName) {
        return mRealm.where(RoomMsg.class).equalTo("groupChatName", groupChatName).findAllSorted("time", Sort.ASCENDING);
    }

    public IMUserBean getRoomIMUser(String userName) {
        return mRealm.where(IMUserBean.class).equalTo("username", userName).findFirst();
    }

    /** Removes the group chat and its messages. */
    public void deleteGroupChat(String groupChatName) {
        mRealm.beginTransaction();
        mRealm.where(GroupChatBean.class).equalTo("groupChatName", groupChatName).findAll().deleteAllFromRealm();
        mRealm.where(RoomMsg.class).equalTo("groupChatName", groupChatName).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    /** Unread one-to-one messages plus the new messages of every group chat. */
    public int getAllUnreadMsgCount() {
        int count = mRealm.where(Msg.class).equalTo("fromMe", 0).equalTo("unread", 0).findAll().size();
        for (GroupChatBean groupChat : mRealm.where(GroupChatBean.class).findAll()) {
            if (groupChat.getNewMsgCount() != null) count += groupChat.getNewMsgCount();
        }
        return count;
    }

    public int getUserUnreadMsgCount(Integer userId) {
        return mRealm.where(Msg.class).equalTo("imUser.userid", userId).equalTo("fromMe", 0).equalTo("unread", 0)
                .findAll().size();
    }

    /** The stored message with this app message ID, else with this message ID, or null. */
    public Msg getMsgByAppMessageIdOrMsgID(String appMessageId, String messageId) {
        Msg msg = appMessageId == null ? null
                : mRealm.where(Msg.class).equalTo("appmessageid", appMessageId).findFirst();
        return msg != null || messageId == null ? msg : mRealm.where(Msg.class).equalTo("messageid", messageId).findFirst();
    }

    /** Saves the message and its member; a message without an ID gets one. */
    public void saveMsg(Msg msg) {
        if (msg.getMessageid() == null) msg.setMessageid(UUID.randomUUID().toString());
        save(msg);
    }

    /** The signed-in member's one-to-one conversations, the latest first. */
    public RealmResults<IMUser> getIMUser() {
        return mRealm.where(IMUser.class).equalTo("usrId", App.getUser_2().getUsr_id()).findAllSorted("time", Sort.DESCENDING);
    }

    /** The mutual-match messages of a conversation. */
    public RealmResults<Msg> getAllMatch(String imUserID) {
        return mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID)
                .equalTo("type", MsgType.TYPE.MATCH_SUCCESS.toString()).findAll();
    }

    public void closeRealm() {
        mRealm.close();
    }

    public boolean isClosed() {
        return mRealm.isClosed();
    }

    private void save(RealmObject object) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(object);
        mRealm.commitTransaction();
    }
}
