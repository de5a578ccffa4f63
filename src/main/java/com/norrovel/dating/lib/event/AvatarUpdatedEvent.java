package com.norrovel.dating.lib.event;

/**
 * The signed-in user's avatar changed.
 */
public class AvatarUpdatedEvent {
}
