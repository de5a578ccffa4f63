/*
 * Shows one member's profile page. getExtraData decides which user to show from the intent, and
 * initUI then fetches that profile and fills the title, the info line and the BottomLayout
 * section. initUI needs userId, so getExtraData must have run first. When the profile is the
 * signed-in user's own, the fetched data is also written into the stored user before the views are
 * filled.
 */
package com.norrovel.dating.basic.profile.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.widget.BottomLayout;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import retrofit2.Call;

/**
 * The "MyProfileActivity" page: the profile of the member in the usr_id extra, or the signed-in
 * user's own profile without it.
 */
@BindLayoutById(layoutId = "activity_profile")
public class ProfileActivity extends ToolbarActivity {

    @BindViewById
    private TextView tvProfileInfo;

    @BindViewById
    private BottomLayout bottomLayout;

    /**
     * Id of the member whose profile is shown; after getExtraData it is never empty, because it
     * falls back to the signed-in user's id.
     */
    private String userId;

    /**
     * True both when no id extra was given and when the extra names the signed-in user.
     */
    private boolean isOwnProfile;

    @Override
    protected void getExtraData() {
        String myId = getUser_2().getUsr_id();
        userId = getIntent().getStringExtra(IntentUtils.EXTRA_USER_ID);
        if (TextUtils.isEmpty(userId)) userId = myId;
        isOwnProfile = userId.equals(myId);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
    }

    @Override
    protected void initUI() {
        RestClient.getUserProfile(userId).enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                // The reply can arrive after the page has closed; returning early keeps it from
                // touching a finished activity's views and the stored user.
                if (isFinished()) return;
                if (isOwnProfile) {
                    // the verify badges read the signed-in user's pictures
                    getUser_2().setComplete_profile_info(response);
                    // Persists the updated user so the new profile data outlives this page.
                    saveUser();
                }
                UserProfileBean.Account account = response.getAccount();
                setCenterTitle(account.getUsername());
                // Example: age 29, city Oslo, country Norway gives "29 · Oslo, Norway".
                tvProfileInfo.setText(account.getAge() + " · " + account.getCity() + ", " + account.getCountry_name());
                bottomLayout.showProfile(response, isOwnProfile);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }

            @Override
            public void onFailure(Call<UserProfileBean> call, Throwable t) {
                ToastUtils.textToast(R.string.network_unavailable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Asks the bottom section to cancel its edit before the base class tears the activity
        // down.
        bottomLayout.cancelEdit();
        super.onDestroy();
    }
}
