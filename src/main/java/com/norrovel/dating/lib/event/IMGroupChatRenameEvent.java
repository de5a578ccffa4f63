package com.norrovel.dating.lib.event;

/**
 * A group chat got a new name.
 */
public class IMGroupChatRenameEvent {

    public final String groupChatName;
    public final String naturalName;

    public IMGroupChatRenameEvent(String groupChatName, String naturalName) {
        this.groupChatName = groupChatName;
        this.naturalName = naturalName;
    }
}
