/*
 * Plain data holder for one comment: its own id, the id of the moment it belongs to, the author's
 * id and name, and the text, each with a getter and setter.
 */
package com.norrovel.dating.lib.bean;

/**
 * A comment on a moment.
 */
public class MomentCommentBean {

    private String comment_id;
    /**
     * Same key as ActivityItemBean's activity_id, linking the comment to its moment.
     */
    private String activity_id;
    private String usr_id;
    private String username;
    private String content;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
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

}
