package com.norrovel.dating.lib.event;

/**
 * A wink to a member: winkState 1 once it is sent.
 */
public class UserWinkEvent {

    public String userId;
    public int winkState;
}
