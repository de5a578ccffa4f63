package com.norrovel.dating.message.singlechat.task;

import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

/**
 * Marks every received message of a conversation read, on the common thread.
 */
public class IMClearUnreadTask implements Runnable {

    private final String imUserID;

    public IMClearUnreadTask(IMUser chatUser) {
        imUserID = chatUser.getImUserID();
    }

    public void enqueue() {
        IMManager.getInstance().getCommonThread().enqueue(this);
    }

    @Override
    public void run() {
        MessageDao dao = new MessageDao();
        dao.mRealm.beginTransaction();
        for (Msg msg : dao.mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).equalTo("unread", 0).findAll()) {
            msg.setUnread(1);
        }
        dao.mRealm.commitTransaction();
        dao.closeRealm();
    }
}
