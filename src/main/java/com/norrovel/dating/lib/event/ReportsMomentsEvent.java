package com.norrovel.dating.lib.event;

/**
 * A moment was reported, so lists drop it.
 */
public class ReportsMomentsEvent {

    public String momentsId;

    public ReportsMomentsEvent(String momentsId) {
        this.momentsId = momentsId;
    }
}
