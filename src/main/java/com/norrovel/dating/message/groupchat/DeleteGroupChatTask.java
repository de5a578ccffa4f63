/*
 * Background task that hands one room name to GroupChatManager.deleteGroupChatSync; the result is
 * always true because that method catches its own errors and reports nothing back.
 */
package com.norrovel.dating.message.groupchat;

import android.os.AsyncTask;

class DeleteGroupChatTask extends AsyncTask<Void, Void, Boolean> {
    private final GroupChatManager manager;
    private final String groupChatName;

    DeleteGroupChatTask(GroupChatManager manager, String groupChatName) {
        this.manager = manager;
        this.groupChatName = groupChatName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        manager.deleteGroupChatSync(groupChatName);
        return true;
    }
}
