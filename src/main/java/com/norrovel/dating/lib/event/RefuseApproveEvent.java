package com.norrovel.dating.lib.event;

/**
 * A private album request was answered: isSharePhotos 1 when the photos are now shared.
 */
public class RefuseApproveEvent {

    public int isSharePhotos;
    public boolean block;

    public boolean isBlock() {
        return block;
    }
}
