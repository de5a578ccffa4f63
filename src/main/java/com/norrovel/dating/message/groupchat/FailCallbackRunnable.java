/*
 * Runnable that, when run, calls fail on the owning RenameGroupChatTask's callback if one is set.
 */
package com.norrovel.dating.message.groupchat;

class FailCallbackRunnable implements Runnable {
    private final RenameGroupChatTask owner;

    FailCallbackRunnable(RenameGroupChatTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callBack != null) {
            owner.callBack.fail();
        }
    }
}
