/*
 * Holds one moment on its way to the server: its text or image bitmap, photo type, progress and
 * status, plus the luxury category and whether it is shown. A publisher fills it through the
 * setters, and readers use the getters.
 */
package com.norrovel.dating.lib.bean;

import android.graphics.Bitmap;

/**
 * A moment being published, as MomentsPublishEvent carries it.
 */
public class MomentsStatusBean {

    private String id;
    private String userId;
    private int momentTag;
    private int status;
    /**
     * Starts at 0 until setProgress is called; no range is enforced, so callers decide its scale.
     */
    private int progress;
    /**
     * Unlike MomentsFilterBean, this class does not implement Serializable, so the decoded bitmap
     * can only be passed along as a live object reference.
     */
    private Bitmap imageBitmap;
    private int photoType;
    private String text;
    private String type;
    private String luxuryCategory;
    private boolean luxuryShow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMomentTag() {
        return momentTag;
    }

    public void setMomentTag(int momentTag) {
        this.momentTag = momentTag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLuxuryCategory() {
        return luxuryCategory;
    }

    public void setLuxuryCategory(String luxuryCategory) {
        this.luxuryCategory = luxuryCategory;
    }

    public boolean isLuxuryShow() {
        return luxuryShow;
    }

    public void setLuxuryShow(boolean luxuryShow) {
        this.luxuryShow = luxuryShow;
    }
}
