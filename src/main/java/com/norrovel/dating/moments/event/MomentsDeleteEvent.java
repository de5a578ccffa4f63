package com.norrovel.dating.moments.event;

/**
 * The user deleted one of their moments.
 */
public class MomentsDeleteEvent {

    public String momentId;

    public MomentsDeleteEvent(String momentId) {
        this.momentId = momentId;
    }
}
