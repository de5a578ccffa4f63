/*
 * Holds one cached moment upload. Its content comes from a MomentsPublishEvent plus the uploader's
 * ID and is fixed once built. Only the tag and the status can change later. CachedMomentsAdapter
 * reads the bitmap, the text and the status to choose between the uploading view and the failed
 * view.
 */
package com.norrovel.dating.moments.model;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.event.MomentsPublishEvent;

/**
 * A moment in the upload cache: uploading (with its progress) or failed.
 */
public class MomentsStatusBean {

    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_FAILED = 1;

    private final String id;
    private final String userId;
    private final Bitmap imageBitmap;
    private final int photoType;
    private final String text;
    private final String luxuryCategory;
    private final boolean isLuxuryShow;
    private String type;
    private int momentTag;
    /**
     * Every new bean starts as uploading, and setStatus switches it to STATUS_FAILED when an
     * upload fails.
     */
    private int status = STATUS_UPLOADING;
    private int progress;

    /**
     * Copies the event's fields by reference: momentsId becomes id and about becomes text, and the
     * bitmap is the event's own object.
     */
    public MomentsStatusBean(MomentsPublishEvent event, String userId) {
        id = event.momentsId;
        this.userId = userId;
        momentTag = event.momentTag;
        imageBitmap = event.imageBitmap;
        photoType = event.photoType;
        text = event.about;
        luxuryCategory = event.luxuryCategory;
        isLuxuryShow = event.isLuxuryShow;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getMomentTag() {
        return momentTag;
    }

    /**
     * Apart from status, this is the only field that can change after construction.
     */
    public void setMomentTag(int momentTag) {
        this.momentTag = momentTag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public int getPhotoType() {
        return photoType;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getLuxuryCategory() {
        return luxuryCategory;
    }

    public boolean getIsLuxuryShow() {
        return isLuxuryShow;
    }
}
