/*
 * Queued on the common thread, so the duplicate check and the save for one message do not
 * interleave with other queued tasks; the event goes out after the store is closed.
 */
package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.Msg;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores a received one-to-one message and its member on the common thread, unless it is stored
 * already, and tells the chat screens of it.
 */
public class IMMessageListenerTask implements Runnable {

    private final Msg msg;

    public IMMessageListenerTask(Msg msg) {
        this.msg = msg;
    }

    public void enqueue() {
        IMManager.getInstance().getCommonThread().enqueue(this);
    }

    @Override
    public void run() {
        MessageDao messageDao = new MessageDao();
        try {
            // A message already stored under either id is dropped; the return still passes through
            // finally, so the store is closed and no event is posted.
            if (messageDao.getMsgByAppMessageIdOrMsgID(msg.getAppmessageid(), msg.getMessageid()) != null) return;
            Integer userId = msg.getImUser().getUserid();
            // Messages from the member whose chat is open are saved as read (unread 1); a null
            // userid never matches.
            if (userId != null && userId.equals(IMManager.getInstance().getCommonThread().mIMUserID)) msg.setUnread(1);
            messageDao.saveMsg(msg);
        } finally {
            messageDao.closeRealm();
        }
        IMChatUIEvent event = new IMChatUIEvent();
        event.chatUserID = msg.getImUser().getUserid();
        event.isNewMessage = true;
        EventBus.getDefault().post(event);
    }
}
