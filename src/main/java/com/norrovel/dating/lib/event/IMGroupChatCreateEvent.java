package com.norrovel.dating.lib.event;

/**
 * This user created a group chat.
 */
public class IMGroupChatCreateEvent {
}
