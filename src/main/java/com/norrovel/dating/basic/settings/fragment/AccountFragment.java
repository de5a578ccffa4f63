/*
 * Lists the account settings as rows; each row asks the host to switch from this page to the page
 * with the given id.
 */
package com.norrovel.dating.basic.settings.fragment;

import com.norrovel.dating.basic.R;

/**
 * The account page: email, password, username and connections.
 */
public class AccountFragment extends SettingsPageFragment {

    @Override
    protected int pageId() {
        return PAGE_ACCOUNT;
    }

    @Override
    protected void buildPage() {
        // Rows appear on screen in the order of these calls.
        addPageRow(R.string.label_change_email, PAGE_EMAIL);
        addPageRow(R.string.label_change_password, PAGE_PASSWORD);
        addPageRow(R.string.label_change_username, PAGE_USERNAME);
        addPageRow(R.string.setting_connection, PAGE_CONNECTIONS);
    }
}
