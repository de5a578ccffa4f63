/*
 * Builds a form with a new-email field and a password field. SettingsPageFragment.addSubmit
 * handles the empty-field check and sends the request this class supplies through submit.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.text.InputType;
import android.widget.EditText;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;

/**
 * The form that changes the account's email; the password confirms it.
 */
public class EmailResetFragment extends SettingsPageFragment {

    private EditText mEmail;
    private EditText mPassword;

    @Override
    protected int pageId() {
        return PAGE_EMAIL;
    }

    @Override
    protected void buildPage() {
        mEmail = addField(R.string.hint_email, false);
        // The email variation brings up a keyboard suited to addresses.
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassword = addField(R.string.hint_password, true);
        addSubmit(mEmail, mPassword);
    }

    @Override
    protected Call<BaseBean> submit() {
        // The email is trimmed but the password is sent exactly as typed, so any spaces in it
        // count.
        return RestClient.changeEmail(mEmail.getText().toString().trim(), mPassword.getText().toString());
    }
}
