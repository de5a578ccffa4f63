/*
 * Carries the new like's MomentLikeBean in a public field for receivers of the event.
 */
package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.MomentLikeBean;

/**
 * A moment was liked.
 */
public class ActivityLikeEvent {

    public MomentLikeBean likeBean;

    public ActivityLikeEvent(MomentLikeBean likeBean) {
        this.likeBean = likeBean;
    }
}
