package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;

import com.norrovel.dating.basic.R;

/**
 * The about page: the terms and the privacy policy, each shown on the web page.
 */
public class AboutFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_ABOUT;
    }

    @Override
    protected void buildPage() {
        addPageRow(R.string.label_service_agreement, PAGE_WEB, target(PAGE_SERVICE_AGREEMENT));
        addPageRow(R.string.label_privacy_policy, PAGE_WEB, target(PAGE_PRIVACY_POLICY));
    }

    private static Bundle target(int page) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TARGET_PAGE, page);
        return bundle;
    }
}
