/*
 * Shows a static page explaining verification; only the toolbar's back icon and title are set
 * here, and the layout is bound through the annotation.
 */
package com.norrovel.dating.basic.profile.activity;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * What verification is, opened from VerifyActivity's more menu.
 */
@BindLayoutById(layoutId = "activity_verify_more")
public class VerifyMoreActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.label_verify_more);
    }
}
