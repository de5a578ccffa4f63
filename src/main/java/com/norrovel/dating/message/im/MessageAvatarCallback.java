/*
 * Handles the result of a user-info request for a message's sender. When the response carries an
 * icon URL, it loads that image through Fresco and then calls MyMessageListener.onAvatarLoaded
 * with the message and the bitmap, or with null if the image load fails or is cancelled. A failed
 * or error response calls it with null right away.
 */
package com.norrovel.dating.message.im;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.FrescoBitmapCallback;
import com.norrovel.dating.lib.utils.FrescoLoadUtil;
import com.norrovel.dating.message.model.Msg;

import retrofit2.Call;

final class MessageAvatarCallback extends CustomCallBack<UserInfoXMPPBean> {

    /**
     * The message the notification is for; it is handed back unchanged on every outcome.
     */
    final Msg messageBean;

    MessageAvatarCallback(Msg messageBean) {
        this.messageBean = messageBean;
    }

    @Override
    public void onSuccess(Call<UserInfoXMPPBean> call, UserInfoXMPPBean userBean) {
        // A null picture or an empty icon URL skips the image load, and in that case this callback
        // calls nothing.
        if (userBean.getPicture() != null && !TextUtils.isEmpty(userBean.getPicture().getIcon())) {
            // 加载对方头像
            FrescoLoadUtil.getInstance().loadImageBitmap(userBean.getPicture().getIcon(),
                    new FrescoBitmapCallback<Bitmap>() {

                        @Override
                        public void onSuccess(Uri dataSource, Bitmap bitmap) {
                            MyMessageListener.onAvatarLoaded(messageBean, bitmap);
                        }

                        @Override
                        public void onFailure(Uri dataSource, Throwable t) {
                            MyMessageListener.onAvatarLoaded(messageBean, null);
                        }

                        @Override
                        public void onCancel(Uri dataSource) {
                            MyMessageListener.onAvatarLoaded(messageBean, null);
                        }
                    });
        }
    }

    @Override
    public void onFailure(Call<UserInfoXMPPBean> call, Throwable t) {
        MyMessageListener.onAvatarLoaded(messageBean, null);
    }

    @Override
    public void onError(BaseBean errorBean) {
        MyMessageListener.onAvatarLoaded(messageBean, null);
    }
}
