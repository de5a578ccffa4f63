package com.norrovel.dating.lib.event;

/**
 * A verification upload went through; type is VerifyActivity's verify type (0 photo, 1 income).
 */
public class VerifyEvent {

    public int type;
}
