package com.norrovel.dating.lib.event;

/**
 * Notifications to drop: type "0" names a notification id, any other type a comment id.
 */
public class MomentsNotificationDeleteEvent {

    public String type;
    public String activityId;

    public MomentsNotificationDeleteEvent(String type, String activityId) {
        this.type = type;
        this.activityId = activityId;
    }
}
