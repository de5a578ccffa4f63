package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.bean.MomentsStatusBean;

/**
 * A moment to publish: its photo and text; momentsId names its entry in the upload cache and
 * momentTag the list that uploads it.
 */
public class MomentsPublishEvent {

    public String momentsId;
    public int momentTag;
    public Bitmap imageBitmap;
    public int photoType;
    public String about;
    public String luxuryCategory;
    public boolean isLuxuryShow;

    public MomentsPublishEvent(MomentsStatusBean bean) {
        momentsId = bean.getId();
        momentTag = bean.getMomentTag();
        imageBitmap = bean.getImageBitmap();
        photoType = bean.getPhotoType();
        about = bean.getText();
        luxuryCategory = bean.getLuxuryCategory();
        isLuxuryShow = bean.isLuxuryShow();
    }
}
