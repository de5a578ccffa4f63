/*
 * Wraps the unblock confirmation. The dialog's positive button sends RestClient.unblock, and a
 * successful answer is broadcast through EventUtils as a UserBlockEvent before the caller's
 * callback runs.
 */
package com.norrovel.dating.lib.manager;

import android.content.Context;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * Actions on members' profiles, bound to the screen that asks for them.
 */
public class ProfileManager {

    /**
     * The screen's context, on which the dialog is built.
     */
    private final Context mContext;

    private ProfileManager(Context context) {
        mContext = context;
    }

    /**
     * Each call makes a new manager tied to the given context; nothing is shared between calls.
     */
    public static ProfileManager getInstance(Context context) {
        return new ProfileManager(context);
    }

    /** Asks to unblock the member; once the server unblocked it, posts UserBlockEvent "0" and tells the callback. */
    public void showUnblockDialog(final String profileId, final UnBlockCallBack callBack) {
        new CustomAlertDialog(mContext).builder().setMsg(R.string.tips_unblock_member)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_unblock, v -> RestClient.unblock(profileId).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The event is posted before the callback runs, so subscribers already
                        // hold the unblocked state; callBack must not be null, since it is called
                        // without a check.
                        UserBlockEvent event = new UserBlockEvent();
                        event.userId = profileId;
                        event.blockState = "0";
                        EventUtils.post(event);
                        callBack.onSuccess();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // errorOf fills errmsg with the HTTP status message when the body gives
                        // none, so the toast has text.
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                })).show();
    }
}
