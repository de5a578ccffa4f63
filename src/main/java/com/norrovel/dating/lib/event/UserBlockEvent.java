package com.norrovel.dating.lib.event;

/**
 * A member was blocked ("1") or unblocked ("0").
 */
public class UserBlockEvent {

    public String userId;
    public String blockState;
}
