package com.norrovel.dating.lib.event;

/**
 * A group chat was dismissed or this user was removed from it.
 */
public class IMGroupChatDestroyEvent {

    public final String groupChatName;

    public IMGroupChatDestroyEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
