/*
 * Data holder for one moments notification, with getters and setters matching its snake_case
 * fields. The target moment is nested in ActivityData.
 */
package com.norrovel.dating.lib.bean;

/**
 * A moments notification: who did what (content) to which moment or comment.
 */
public class ActivityBlogNotificationBean {

    private String notification_id;
    private String usr_id;
    private String username;
    private String content;
    /**
     * Starts as an empty ActivityData, so getActivity_data never returns null unless
     * setActivity_data was given null.
     */
    private ActivityData activity_data = new ActivityData();

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ActivityData getActivity_data() {
        return activity_data;
    }

    /**
     * Replaces the nested object outright; a later getActivity_data returns this one, null
     * included.
     */
    public void setActivity_data(ActivityData activity_data) {
        this.activity_data = activity_data;
    }

    /**
     * A static nested class, so it can be built without an outer notification. Its fields are read
     * and written only through the accessors below.
     */
    public static class ActivityData {
        private String activity_id;
        private String activity_comment_id;
        private String activity_desc;

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getActivity_comment_id() {
            return activity_comment_id;
        }

        public void setActivity_comment_id(String activity_comment_id) {
            this.activity_comment_id = activity_comment_id;
        }

        public String getActivity_desc() {
            return activity_desc;
        }

        public void setActivity_desc(String activity_desc) {
            this.activity_desc = activity_desc;
        }
    }
}
