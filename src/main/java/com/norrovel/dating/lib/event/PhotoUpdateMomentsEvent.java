package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.PictureBean;

/**
 * A picture of the signed-in user's moments was removed.
 */
public class PhotoUpdateMomentsEvent {

    public PictureBean pictureBean;
}
