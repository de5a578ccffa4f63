package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.MomentCommentBean;

/**
 * A comment was posted on a moment.
 */
public class ActivityCommentEvent {

    public MomentCommentBean commentBean;

    public ActivityCommentEvent(MomentCommentBean commentBean) {
        this.commentBean = commentBean;
    }
}
