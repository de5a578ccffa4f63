package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.bean.PicturesBean;

/**
 * A photo was picked and cropped (requestCode names the asker) or uploaded (code is its type).
 */
public class PhotoUploadSuccessEvent {

    public Bitmap croppedBitmap;
    public PicturesBean picturesBean;
    public int code;
    public int requestCode;
    public String uploadPhotoFrom;
}
