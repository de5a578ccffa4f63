/*
 * Carries a group chat's name and its member count as final fields, fixed once the constructor
 * sets them.
 */
package com.norrovel.dating.lib.event;

/**
 * A group chat's member count changed.
 */
public class IMGroupChatMemberCountEvent {

    public final String groupChatName;
    public final int count;

    public IMGroupChatMemberCountEvent(String groupChatName, int count) {
        this.groupChatName = groupChatName;
        this.count = count;
    }
}
