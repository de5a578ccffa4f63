/*
 * Fetches the members the user is connected with and lists their usernames as rows with no click
 * action. A null or empty data list gives one tip row instead. The rows are appended when the
 * reply arrives, after the page view already exists.
 */
package com.norrovel.dating.basic.settings.fragment;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * The members the user is connected with.
 */
public class ConnectionsFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_CONNECTIONS;
    }

    @Override
    protected void buildPage() {
        RestClient.getConnections().enqueue(new CustomCallBack<UsersProfileItemBean>() {
            @Override
            public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                if (response.getData() == null || response.getData().isEmpty()) {
                    addRow(getString(R.string.tips_empty_list), null);
                    return;
                }
                // A null listener leaves each row as plain text.
                for (UserProfileItemBean user : response.getData()) addRow(user.getUsername(), null);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }
}
