package com.norrovel.dating.lib.event;

/**
 * The moment cached under this id was uploaded.
 */
public class MomentSuccessEvent {

    private final String momentId;

    public MomentSuccessEvent(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentId() {
        return momentId;
    }
}
