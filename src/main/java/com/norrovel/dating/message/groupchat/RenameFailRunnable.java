/*
 * Runnable posted to App.getHandler() by RenameGroupChatTask to tell its callback, when set, that
 * the rename failed.
 */
package com.norrovel.dating.message.groupchat;

class RenameFailRunnable implements Runnable {
    private final RenameGroupChatTask owner;

    RenameFailRunnable(RenameGroupChatTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callBack != null) {
            owner.callBack.fail();
        }
    }
}
