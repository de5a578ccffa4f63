package com.norrovel.dating.lib.event;

/**
 * The user opened their hidden profile to everyone.
 */
public class OpenProfileEvent {
}
