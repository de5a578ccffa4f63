/*
 * Runnable that, when run, calls success on the owning RenameGroupChatTask's callback if one is
 * set.
 */
package com.norrovel.dating.message.groupchat;

class SuccessCallbackRunnable implements Runnable {
    private final RenameGroupChatTask owner;

    SuccessCallbackRunnable(RenameGroupChatTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callBack != null) {
            owner.callBack.success();
        }
    }
}
