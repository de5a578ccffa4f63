package com.norrovel.dating.lib.event;

/**
 * The app joined a group chat.
 */
public class IMJoinGroupChatEvent {

    public final String groupChatName;

    public IMJoinGroupChatEvent(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}
