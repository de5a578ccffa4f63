package com.norrovel.dating.lib.event;

/**
 * The app left a group chat, or deleted it.
 */
public class IMLeaveGroupChatEvent {

    public final String groupChatName;

    public IMLeaveGroupChatEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
