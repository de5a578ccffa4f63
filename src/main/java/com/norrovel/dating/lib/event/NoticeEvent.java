package com.norrovel.dating.lib.event;

/**
 * The unread counts changed; messagePoint is the unread message count.
 */
public class NoticeEvent {

    public int messagePoint;
}
