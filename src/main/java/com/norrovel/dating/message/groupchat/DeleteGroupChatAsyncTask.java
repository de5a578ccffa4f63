/*
 * Runs GroupChatManager.deleteGroupChatSync for one room on an AsyncTask worker thread, which that
 * method needs because it leaves the room and removes its bookmark over the network.
 */
package com.norrovel.dating.message.groupchat;

import android.os.AsyncTask;

class DeleteGroupChatAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final GroupChatManager manager;
    private final String groupChatName;

    DeleteGroupChatAsyncTask(GroupChatManager manager, String groupChatName) {
        this.manager = manager;
        this.groupChatName = groupChatName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        manager.deleteGroupChatSync(groupChatName);
        return true;
    }
}
