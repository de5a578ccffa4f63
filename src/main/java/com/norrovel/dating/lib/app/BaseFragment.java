package com.norrovel.dating.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norrovel.dating.lib.bean.profile.UserBean;

/**
 * Base of the app's fragments: the context, the host's toolbar and the signed-in user.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View mToolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof ToolbarActivity) mToolbar = ((ToolbarActivity) context).mToolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }

    protected void viewCreated(View view, Bundle savedInstanceState) {
    }

    public UserBean getUser() {
        return App.getUser_2();
    }

    public void saveUser() {
        App.getInstance().saveUser();
    }

    /** Whether the fragment is shown to the user now. */
    public boolean realVisible() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }
}
