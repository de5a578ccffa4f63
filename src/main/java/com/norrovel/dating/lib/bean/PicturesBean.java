package com.norrovel.dating.lib.bean;

/**
 * The server's answer to a photo upload: the stored picture.
 */
public class PicturesBean {

    private PictureBean picture;

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

}
