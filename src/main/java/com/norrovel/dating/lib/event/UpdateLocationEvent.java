package com.norrovel.dating.lib.event;

/**
 * The user's location was updated.
 */
public class UpdateLocationEvent {
}
