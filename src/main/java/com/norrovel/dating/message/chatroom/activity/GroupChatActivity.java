/*
 * Screen for the group chat named by the groupChatName extra. initUI opens a MessageDao, queries
 * the room's messages oldest first and copies them into a ChatAdapter, refreshing on every stored
 * change. Sending stores the message and updates the group's last-message fields; then a
 * background task posts it to the multi-user chat and writes back its send state, which triggers
 * another refresh. onPause clears the group's new-message count and republishes the total unread
 * count, and onDestroy closes the store.
 */
package com.norrovel.dating.message.chatroom.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.adapter.ChatAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.groupchat.GroupChatMemberActivity;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.xmpp.MessageIDExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The group chat "groupChatName": its stored messages, kept up to date as messages are stored,
 * and a box to send one. Own messages are stored before they go out; a failed one (send state
 * 1) can be sent again. Leaving the screen marks the group read.
 */
@BindLayoutById(layoutId = "activity_group_chat")
public class GroupChatActivity extends ToolbarActivity implements ChatAdapter.OnMessageSendListener {

    /**
     * Id of the single toolbar item, which opens the member list.
     */
    private static final int MENU_MEMBERS = 1;

    @BindViewById
    ListView lvMessages;
    @BindViewById
    EditText etMessage;

    private String mGroupChatName;
    private MessageDao mMessageDao;
    private RealmResults<RoomMsg> mRoomMsgs;
    private ChatAdapter mAdapter;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
    }

    @Override
    protected void initUI() {
        mGroupChatName = getIntent().getStringExtra("groupChatName");
        mMessageDao = new MessageDao();
        mRoomMsgs = mMessageDao.getRoomMsgs(mGroupChatName);
        // The adapter starts on its own empty list, and refresh copies the live results into it
        // rather than handing the results over.
        mAdapter = new ChatAdapter(this, new ArrayList<RoomMsg>(), this);
        lvMessages.setAdapter(mAdapter);
        refresh();
        // Registered after the first refresh. Every later write to this room's messages, including
        // send-state updates from send, rebuilds the list.
        mRoomMsgs.addChangeListener(new RealmChangeListener<RealmResults<RoomMsg>>() {
            @Override
            public void onChange(RealmResults<RoomMsg> element) {
                refresh();
            }
        });
    }

    /** Shows the stored group and its messages; closes when the group is gone. */
    private void refresh() {
        GroupChatBean group = mMessageDao.getGroupChatByName(mGroupChatName);
        // A group removed from the store, for example by deleteGroupChat, closes the screen on the
        // next refresh.
        if (group == null) {
            finish();
            return;
        }
        setCenterTitle(group.getGroupChatNaturalName());
        mAdapter.setGroupChatBean(group);
        // Clears and refills the whole list and recomputes which items show a time, so each change
        // costs a full rebuild.
        mAdapter.clearHistoryAll();
        mAdapter.getMsgList().addAll(mRoomMsgs);
        mAdapter.calculateShowTimeItem();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_MEMBERS, Menu.NONE, R.string.Group).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_MEMBERS) {
            Bundle bundle = new Bundle();
            bundle.putString("groupChatName", mGroupChatName);
            ActivityUtils.getInstance().switchActivity(this, GroupChatMemberActivity.class, bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClickEvent(ids = {"btnSend"})
    public void onClick(View v) {
        String body = etMessage.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the box as it is.
        if (body.isEmpty()) {
            return;
        }
        etMessage.setText("");
        RoomMsg msg = new RoomMsg();
        // One random UUID serves as both the message id and the app message id, and send later
        // finds the stored row by it.
        String id = UUID.randomUUID().toString();
        msg.setGroupChatName(mGroupChatName);
        msg.setMessageid(id);
        msg.setAppmessageid(id);
        msg.setType(MsgType.TYPE.CHAT.toString());
        msg.setBody(body);
        msg.setTime(new Date());
        msg.setFromMe(1);
        msg.setUnread(1);
        // Stored before sending, so it shows at once through the change listener, with no send
        // state written until send finishes.
        mMessageDao.saveRoomMsg(msg);
        // copyFromRealm gives an unmanaged copy whose fields can be set outside a transaction;
        // saveOrUpdate then writes it back.
        GroupChatBean group = mMessageDao.mRealm.copyFromRealm(mMessageDao.getGroupChatByName(mGroupChatName));
        group.setMessage_type(MsgType.TYPE.CHAT.toString());
        group.setUsername(App.getUser_2().getUsername());
        group.setBody(body);
        group.setTime(msg.getTime());
        mMessageDao.saveOrUpdate(group);
        send(msg);
    }

    @Override
    public void sendMessageAgain(RoomMsg entity, Runnable resend) {
        // The adapter's resend step runs first, then the same stored message goes out again under
        // its same id, so the new send state replaces the old one.
        resend.run();
        send(entity);
    }

    @Override
    public void onDataChange() {
        mAdapter.notifyDataSetChanged();
    }

    /** Sends the stored message to the room off the main thread and stores its send state. */
    private void send(RoomMsg msg) {
        // The fields are read on the main thread, because a managed Realm object cannot be read
        // from the worker thread.
        final String id = msg.getMessageid();
        final String body = msg.getBody();
        final Date time = msg.getTime();
        IMManager.getInstance().getCommonThread().enqueue(new Runnable() {
            @Override
            public void run() {
                // 0 means sent and 1 failed; any exception, including not being joined to the
                // room, gives 1.
                int sendState = 0;
                try {
                    if (!GroupChatManager.getInstance().checkGroupChatisJoined(mGroupChatName)) {
                        throw new IllegalStateException("Not in the room");
                    }
                    Message message = new Message();
                    // The stanza id and the message-id extension carry the same id as the stored
                    // row.
                    message.setStanzaId(id);
                    message.setBody(body);
                    message.addExtension(new MessageIDExtension(id));
                    // The time goes out as UTC text; for example, a message at 14:05:09 in a UTC+2
                    // zone is sent as 12:05:09 on the same day.
                    SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                    message.addExtension(new TimestampExtension(utc.format(time)));
                    GroupChatManager.getInstance().getMultiUserChat(mGroupChatName).sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendState = 1;
                }
                // A new MessageDao is opened on the worker thread because the activity's Realm
                // belongs to the main thread, and it is closed at the end.
                MessageDao messageDao = new MessageDao();
                RoomMsg stored = messageDao.getRoomMsgByMessageID(id);
                // A row deleted in the meantime, for example along with its group, is skipped.
                if (stored != null) {
                    stored = messageDao.mRealm.copyFromRealm(stored);
                    stored.setSendState(sendState);
                    messageDao.saveRoomMsg(stored);
                }
                messageDao.closeRealm();
            }
        });
    }

    /** The group's messages count as read. */
    @Override
    protected void onPause() {
        GroupChatBean group = mMessageDao.getGroupChatByName(mGroupChatName);
        // Writes only when the group has new messages, so pausing a chat already read neither
        // touches the store nor posts an event.
        if (group != null && group.getNewMsgCount() != null && group.getNewMsgCount() > 0) {
            group = mMessageDao.mRealm.copyFromRealm(group);
            group.setNewMsgCount(0);
            mMessageDao.saveOrUpdate(group);
            NoticeEvent notice = new NoticeEvent();
            // The new total, one-to-one unread messages plus every group's count, is cached in App
            // and posted on the event bus.
            notice.messagePoint = mMessageDao.getAllUnreadMsgCount();
            App.getInstance().cache_noticeBean.message_count = notice.messagePoint;
            EventBus.getDefault().post(notice);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMessageDao.closeRealm();
        super.onDestroy();
    }
}
