package com.norrovel.dating.lib.event;

/**
 * A notification opened the user's own moments, so the notifications close.
 */
public class BlogNotificationToMyBlogEvent {
}
