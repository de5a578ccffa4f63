/*
 * Shows the service agreement or the privacy policy in a web view fragment. initTopBar chooses the
 * title from the target page extra, and initUI hands the same extras bundle to WebViewFragment so
 * the fragment sees the same target page.
 */
package com.norrovel.dating.basic.settings.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * The bound layout must contain the lnlContentView container that initView fills.
 */
@BindLayoutById(layoutId = "activity_setting_about_content")
public class SettingAboutContentActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        // Needs non-null extras. Any value other than the terms page, including a missing extra
        // read as 0, gets the privacy policy title.
        int targetPage = getIntent().getExtras().getInt(IntentExtraDataKeyConfig.EXTRA_TARGET_PAGE);
        if (targetPage == PageConfig.PAGE_SERVICE_AGREEMENT) {
            setCenterTitle(R.string.label_service_agreement);
        } else {
            setCenterTitle(R.string.label_privacy_policy);

        }

    }

    @Override
    protected void initUI() {
        initView();
    }


    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        Fragment webViewFragment = WebViewFragment.newInstance(getIntent().getExtras());
        // Committing with state loss allowed lets the replace run even after state was saved, but
        // the change may be lost on restore.
        fragmentTransaction.replace(R.id.lnlContentView, webViewFragment).commitAllowingStateLoss();
    }

}
