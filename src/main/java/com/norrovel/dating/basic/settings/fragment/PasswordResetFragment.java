/*
 * Builds an old-password and new-password form. The inherited save button checks that neither
 * field is empty and sends changePassword. After a success, saved stores the account with the new
 * password.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.widget.EditText;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;

/**
 * The form that changes the password.
 */
public class PasswordResetFragment extends SettingsPageFragment {

    private EditText mOldPassword;
    private EditText mNewPassword;

    @Override
    protected int pageId() {
        return PAGE_PASSWORD;
    }

    @Override
    protected void buildPage() {
        mOldPassword = addField(R.string.hint_old_password, true);
        mNewPassword = addField(R.string.hint_new_password, true);
        addSubmit(mOldPassword, mNewPassword);
    }

    /** The next sign-in, to the app's server and the chat server, uses the new password. */
    @Override
    protected void saved() {
        // Reads the field again after the reply; it is not trimmed, so it matches what submit
        // sent.
        RestClient.saveAccount(App.getUser_2().getUsername(), mNewPassword.getText().toString());
    }

    @Override
    protected Call<BaseBean> submit() {
        // Neither password is trimmed; addSubmit trims only for its emptiness check, so passwords
        // go out exactly as typed.
        return RestClient.changePassword(mOldPassword.getText().toString(), mNewPassword.getText().toString());
    }
}
