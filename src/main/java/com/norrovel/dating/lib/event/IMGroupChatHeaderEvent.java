package com.norrovel.dating.lib.event;

/**
 * A group chat's head image was written to the file cache.
 */
public class IMGroupChatHeaderEvent {

    public final String groupChatName;

    public IMGroupChatHeaderEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
