package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * A section of a profile page. showProfile builds and binds the section's layout the first time
 * (getLayoutView, then initUI), and fills it from the profile on every call (initData).
 */
public abstract class BaseLayout extends FrameLayout {

    protected Context mContext;
    protected boolean isOwnProfile;
    protected UserProfileBean userProfileBean;
    private View mLayoutView;

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    protected abstract View getLayoutView();

    protected abstract void initUI();

    protected abstract void initData();

    public void showProfile(UserProfileBean profile, boolean ownProfile) {
        userProfileBean = profile;
        isOwnProfile = ownProfile;
        if (mLayoutView == null) {
            mLayoutView = getLayoutView();
            MasonViewUtils.getInstance(mContext).inject(this, mLayoutView);
            addView(mLayoutView);
            initUI();
        }
        initData();
    }
}
