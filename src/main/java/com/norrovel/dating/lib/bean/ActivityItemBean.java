/*
 * Plain data holder for one moment, with a getter and setter for each snake_case field. The counts
 * and the liked flag are kept as strings, and the likes and comments as nested lists.
 */
package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * A moment: a member's text and photo with its likes and comments.
 */
public class ActivityItemBean {

    private String activity_id;
    private String usr_id;
    private String username;
    private String gender;
    private String activity_desc;
    private String picture;
    /**
     * A string, not a boolean, so code reading it compares text rather than testing a flag.
     */
    private String liked;
    /**
     * Counts are strings, so turning one into a number needs a parse that handles null or
     * non-numeric text.
     */
    private String like_cnt;
    /**
     * Nothing here keeps like_list and like_cnt in step; the count is not derived from the list
     * size.
     */
    private List<MomentLikeBean> like_list;
    private String comment_cnt;
    /**
     * Null until set, like every list field here, so callers should check before iterating.
     */
    private List<MomentCommentBean> comment_list;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(String like_cnt) {
        this.like_cnt = like_cnt;
    }

    public List<MomentLikeBean> getLike_list() {
        return like_list;
    }

    public void setLike_list(List<MomentLikeBean> like_list) {
        this.like_list = like_list;
    }

    public String getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(String comment_cnt) {
        this.comment_cnt = comment_cnt;
    }

    public List<MomentCommentBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<MomentCommentBean> comment_list) {
        this.comment_list = comment_list;
    }

}
