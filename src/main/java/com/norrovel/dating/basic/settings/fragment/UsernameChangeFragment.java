/*
 * A settings page with a single username field and a submit control. submit sends the trimmed text
 * as the new name, and saved writes the same trimmed text into the stored account and into the
 * signed-in user.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.widget.EditText;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;

/**
 * The form that changes the username.
 */
public class UsernameChangeFragment extends SettingsPageFragment {

    private EditText mUsername;

    @Override
    protected int pageId() {
        return PAGE_USERNAME;
    }

    @Override
    protected void buildPage() {
        mUsername = addField(R.string.hint_username, false);
        addSubmit(mUsername);
    }

    /** The signed-in member and the next sign-in take the new name. */
    @Override
    protected void saved() {
        String username = mUsername.getText().toString().trim();
        // Keeps the saved password, so only the name in the stored account changes.
        RestClient.saveAccount(username, RestClient.getPassword());
        App.getUser_2().setUsername(username);
    }

    @Override
    protected Call<BaseBean> submit() {
        return RestClient.changeUsername(mUsername.getText().toString().trim());
    }
}
