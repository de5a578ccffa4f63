/*
 * Loads the blocked members from the server and adds one row per member. Tapping a row sends an
 * unblock request and removes the row only after the server succeeds. A null or empty list shows
 * one tip row instead. Rows are added when the reply arrives, after onCreateView has already
 * returned the page.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * The members the user blocked; tapping one unblocks it.
 */
public class BlockListFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_BLOCK_LIST;
    }

    @Override
    protected void buildPage() {
        RestClient.getBlockList().enqueue(new CustomCallBack<UsersProfileItemBean>() {
            @Override
            public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                // A missing data list and an empty one both count as no blocked members.
                if (response.getData() == null || response.getData().isEmpty()) {
                    addRow(getString(R.string.tips_empty_list), null);
                    return;
                }
                for (UserProfileItemBean user : response.getData()) addMember(user);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }

    private void addMember(final UserProfileItemBean user) {
        // A one-element array lets the click listener reach the row that addRow returns, since
        // that row does not exist yet when the listener is created.
        final TextView[] row = new TextView[1];
        row[0] = addRow(user.getUsername() + "  ·  " + getString(R.string.label_unblock), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestClient.unblock(user.getUsr_id()).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The row is removed only after the server confirms; on an error it stays
                        // and a toast shows the message.
                        mList.removeView(row[0]);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                });
            }
        });
    }
}
