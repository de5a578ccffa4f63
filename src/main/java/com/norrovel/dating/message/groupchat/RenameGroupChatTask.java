/*
 * Renames a room on a worker thread: it changes only the room name in the server's configuration
 * form, then writes the new natural name into the local GroupChatBean row and posts
 * IMGroupChatRenameEvent. The caller's callback hears the result through RenameSuccessRunnable or
 * RenameFailRunnable posted to App.getHandler(), which read callBack from this task.
 */
package com.norrovel.dating.message.groupchat;

import android.os.AsyncTask;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

class RenameGroupChatTask extends AsyncTask<Void, Void, Boolean> {
    final GroupChatManager manager;
    /**
     * May be null; the runnables check before calling it.
     */
    final GroupChatManager.RenameGroupChatNameCallBack callBack;
    final String groupChatName;
    final String newGroupChatNaturalName;

    RenameGroupChatTask(GroupChatManager manager, String groupChatName, String newGroupChatNaturalName, GroupChatManager.RenameGroupChatNameCallBack callBack) {
        super();
        this.manager = manager;
        this.groupChatName = groupChatName;
        this.newGroupChatNaturalName = newGroupChatNaturalName;
        this.callBack = callBack;
    }

    /**
     * Returns true in every case; the outcome travels only through the posted runnables.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        MessageDao messageDao = null;
        try {


                // The room comes from Smack's manager, so GroupChatManager's cache is not
                // consulted.
                MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection());
                MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(groupChatName);
                Form form = multiUserChat.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                // Defaults of visible fields are copied so that submitting changes the room name
                // and nothing else.
                for (FormField field : form.getFields()) {
                    if (!FormField.Type.hidden.equals(field.getType()) && field.getVariable() != null) {
                        // Sets the default value as the answer
                        submitForm.setDefaultAnswer(field.getVariable());
                    }
                }
                submitForm.setAnswer("muc#roomconfig_roomname", newGroupChatNaturalName);
                multiUserChat.sendConfigurationForm(submitForm);
                // The local row is updated only after the server accepted the form.
                messageDao = new MessageDao();
                GroupChatBean storedGroupChatBean = messageDao.getGroupChatByName(groupChatName);
                GroupChatBean groupChatBean = messageDao.mRealm.copyFromRealm(storedGroupChatBean);
                groupChatBean.setGroupChatNaturalName(newGroupChatNaturalName);
                messageDao.saveOrUpdate(groupChatBean);
                messageDao.closeRealm();
                EventBus.getDefault().post(new IMGroupChatRenameEvent(groupChatName, newGroupChatNaturalName));
                App.getHandler().post(new RenameSuccessRunnable(this));

        } catch (Exception e) {
            // Any failure closes the store and posts the fail runnable; a server rename that
            // succeeded before a local failure stays in place.
            e.printStackTrace();
            if (messageDao != null && !messageDao.isClosed()) messageDao.closeRealm();
            App.getHandler().post(new RenameFailRunnable(this));


        }
        return true;
    }
}
