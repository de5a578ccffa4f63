/*
 * Shows two privacy switches, starting from the values in LockSharedpreferences. Toggling either
 * one stores both values on the device and sends both to the server in one setPrivacy call, so the
 * pair always travels together. A server error only shows a toast; the switches and stored values
 * keep the new state.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * The privacy switches: kept on the device and sent to the server.
 */
public class PrivacyFragment extends SettingsPageFragment {

    private Switch mHideToAll;
    private Switch mFavoriteOnly;

    @Override
    protected int pageId() {
        return PAGE_PRIVACY;
    }

    @Override
    protected void buildPage() {
        // One listener serves both switches and reads their current states rather than the
        // isChecked argument, so every save carries the pair.
        CompoundButton.OnCheckedChangeListener save = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockSharedpreferences.setHideToAll(mContext, mHideToAll.isChecked());
                LockSharedpreferences.setShowtofavoriteonly(mContext, mFavoriteOnly.isChecked());
                RestClient.setPrivacy(mHideToAll.isChecked(), mFavoriteOnly.isChecked()).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                });
            }
        };
        // The listener reads both switch fields, so it is attached only after both switches exist.
        mHideToAll = addSwitch(R.string.label_hide_to_all, LockSharedpreferences.getHideToAll(mContext), null);
        mFavoriteOnly = addSwitch(R.string.label_show_to_favorite_only, LockSharedpreferences.getShowtofavoriteonly(mContext), null);
        mHideToAll.setOnCheckedChangeListener(save);
        mFavoriteOnly.setOnCheckedChangeListener(save);
    }
}
