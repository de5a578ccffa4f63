package com.norrovel.dating.moments.activity;

import android.os.Bundle;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.fragment.MomentsFragment;

/**
 * The "MomentsActivity" page: the moments of the member in extra "activity_profile_id"; the other
 * extras go to MomentsFragment as its arguments.
 */
@BindLayoutById(layoutId = "activity_moments")
public class MomentsActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.moments_title);
    }

    @Override
    protected void initUI() {
        if (getSupportFragmentManager().findFragmentById(R.id.flMomentsContent) != null) return;
        MomentsFragment fragment = new MomentsFragment();
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // A publish goes to the list of its tag: without one, this page's list has its own.
        if (!args.containsKey("EXTRA_FROM_ME")) args.putInt("EXTRA_FROM_ME", hashCode());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flMomentsContent, fragment).commit();
    }
}
