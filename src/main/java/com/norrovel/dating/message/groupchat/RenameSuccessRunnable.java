/*
 * Runnable posted to App.getHandler() by RenameGroupChatTask to tell its callback, when set, that
 * the rename succeeded.
 */
package com.norrovel.dating.message.groupchat;

class RenameSuccessRunnable implements Runnable {
    private final RenameGroupChatTask owner;

    RenameSuccessRunnable(RenameGroupChatTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callBack != null) {
            owner.callBack.success();
        }
    }
}
