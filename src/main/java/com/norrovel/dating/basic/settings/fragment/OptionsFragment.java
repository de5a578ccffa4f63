/*
 * Builds the root settings page as seven rows, each asking the host to move from PAGE_OPTIONS to
 * another page id.
 */
package com.norrovel.dating.basic.settings.fragment;

import com.norrovel.dating.basic.R;

/**
 * The first settings page: a row for each page.
 */
public class OptionsFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_OPTIONS;
    }

    @Override
    protected void buildPage() {
        // Rows appear on screen in the order of these calls.
        addPageRow(R.string.label_notification, PAGE_NOTIFICATION);
        addPageRow(R.string.label_privacy, PAGE_PRIVACY);
        addPageRow(R.string.label_blocked_members, PAGE_BLOCK_LIST);
        addPageRow(R.string.label_change_account, PAGE_ACCOUNT);
        addPageRow(R.string.label_about, PAGE_ABOUT);
        addPageRow(R.string.label_feedback, PAGE_FEEDBACK);
        addPageRow(R.string.label_close_settings, PAGE_CLOSE);
    }
}
