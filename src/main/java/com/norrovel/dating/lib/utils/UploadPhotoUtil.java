/*
 * A dialog offers camera or gallery, and either choice adds a headless PickerFragment to the
 * activity. The fragment starts the chosen intent, and when the result comes back it removes
 * itself, decodes the picture and hands it to deliver. The context passed in must be a
 * FragmentActivity. The bundle becomes the fragment's arguments, which deliver later reads.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;

import java.io.InputStream;

import retrofit2.Call;

/**
 * The photo picker: camera or gallery, then a square crop posted as a PhotoUploadSuccessEvent
 * whose requestCode is the bundle's ImageSelectorRequestCode. A profile photo
 * (ImageSelectorCallFrom 2) is first uploaded (type 2) and added to the user's pictures.
 */
public class UploadPhotoUtil {

    /**
     * Serves as the ImageSelectorCallFrom value that marks a profile photo, as the upload type,
     * and as the event code set after a successful upload.
     */
    private static final int PROFILE_PHOTO = 2;

    public static void showUploadPhotoDialog(Context context, Bundle bundle) {
        // The cast throws ClassCastException when the context is not a FragmentActivity.
        final FragmentActivity activity = (FragmentActivity) context;
        // One fragment serves either button; its arguments carry the bundle through to deliver.
        final PickerFragment picker = new PickerFragment();
        picker.setArguments(bundle);
        new CustomAlertDialog(context).builder()
                .setTitle(R.string.label_upload_photo)
                .setPositiveButton(R.string.label_take_photo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A capture intent with no output URI returns a small thumbnail in the
                        // "data" extra, which onActivityResult reads.
                        picker.pick(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                    }
                })
                .setNegativeButton(R.string.label_choose_photo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.pick(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
                    }
                })
                .show();
    }

    /** Posts the middle square of the bitmap. */
    static void deliver(Bundle bundle, Bitmap bitmap) {
        final PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent();
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centred square; for example, at 1200×800 the side is 800, the x offset is
        // (1200-800)/2 = 200 and the y offset is 0.
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        event.croppedBitmap = bitmap;
        // The request code is read from the bundle as a long and narrowed to int.
        event.requestCode = (int) bundle.getLong("ImageSelectorRequestCode");
        // Callers other than the profile photo get the event at once; only a profile photo is
        // uploaded first.
        if (bundle.getInt("ImageSelectorCallFrom") != PROFILE_PHOTO) {
            EventUtils.post(event);
            return;
        }
        // The cropped bitmap is what gets uploaded. The event is posted only on success, so on
        // error the caller gets a toast and no event.
        RestClient.uploadPhoto(PROFILE_PHOTO, "", bitmap, "").enqueue(new CustomCallBack<PicturesBean>() {
            @Override
            public void onSuccess(Call<PicturesBean> call, PicturesBean response) {
                event.picturesBean = response;
                event.code = PROFILE_PHOTO;
                // The new picture goes first in the user's picture list, and saveUser runs before
                // the event is posted.
                App.getUser_2().getComplete_profile_info().addPictures(0, response.getPicture());
                App.getInstance().saveUser();
                EventUtils.post(event);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }

    /** Starts the camera or the gallery for its host and takes the picture they answer. */
    public static class PickerFragment extends Fragment {

        void pick(FragmentActivity activity, Intent intent) {
            // commitNow attaches the fragment synchronously, so it is attached when
            // startActivityForResult runs, which a detached fragment cannot do.
            activity.getSupportFragmentManager().beginTransaction().add(this, "upload_photo").commitNowAllowingStateLoss();
            // The request code 1 is not checked in onActivityResult, since each fragment starts
            // only one request.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The context is taken before the fragment's removal is scheduled.
            Context context = getContext();
            // Removal runs on every result, a cancel included, so each pick adds and removes one
            // fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || data == null) return;
            Bitmap bitmap = null;
            // A gallery pick returns a content URI; the camera returns its bitmap in the "data"
            // extra.
            if (data.getData() != null) {
                try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // A failed read shows a toast and leaves the bitmap null, so nothing is
                    // delivered.
                    ToastUtils.textToast(R.string.request_failed);
                }
            } else {
                bitmap = data.getParcelableExtra("data");
            }
            if (bitmap != null) deliver(getArguments(), bitmap);
        }
    }
}
