package com.norrovel.dating.lib.event;

/**
 * The signed-in user's photos changed.
 */
public class PhotoUpdateEvent {
}
