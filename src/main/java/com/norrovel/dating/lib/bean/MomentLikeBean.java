/*
 * Plain data holder for one like, holding only the moment id and the liker's id and name. Unlike
 * MomentCommentBean, it has no id of its own and no text.
 */
package com.norrovel.dating.lib.bean;

/**
 * A like on a moment.
 */
public class MomentLikeBean {

    private String activity_id;
    private String usr_id;
    private String username;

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

}
