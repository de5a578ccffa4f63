/*
 * Runs a settings area as one activity that swaps full-screen fragments for page ids from
 * PageConfig. switchPage records each requested id through the back stack helpers, sets the title,
 * builds a fresh fragment, and replaces the content container. Fragments ask for new pages through
 * the two onPageChange callbacks, and the toolbar home button and system back both pop the id
 * stack through back(). Feedback opens as a separate activity for a result; on return the id stack
 * is reset to the options page. Results for other request codes are forwarded to the connections
 * fragment.
 */
package com.norrovel.dating.basic.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.AccountFragment;
import com.norrovel.dating.basic.settings.fragment.BlockListFragment;
import com.norrovel.dating.basic.settings.fragment.ConnectionsFragment;
import com.norrovel.dating.basic.settings.fragment.EmailResetFragment;
import com.norrovel.dating.basic.settings.fragment.NotificationFragment;
import com.norrovel.dating.basic.settings.fragment.OptionsFragment;
import com.norrovel.dating.basic.settings.fragment.PasswordResetFragment;
import com.norrovel.dating.basic.settings.fragment.PrivacyFragment;
import com.norrovel.dating.basic.settings.fragment.UsernameChangeFragment;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.widget.SnackTopPopup;

@BindLayoutById(layoutId = "activity_settings")
public class SettingsActivity extends ToolbarActivity implements PageConfig, OnPageChangeListener, IntentExtraDataKeyConfig {

    /**
     * Compared in onActivityResult to tell a returning feedback screen apart from other results.
     */
    public static final int REQUEST_CODE_FEEDBACK = 1;

    /**
     * First read from the intent, defaulting to PAGE_OPTIONS, then overwritten by each back().
     */
    private int targetPage;
    /**
     * Each field keeps the newest instance made by switchPage; of these, only mConnectionsFragment
     * is read again, in onActivityResult.
     */
    private OptionsFragment mOptionsFragment;
    private NotificationFragment mNotificationFragment;
    private BlockListFragment mBlockListFragment;
    private PrivacyFragment mPrivacyFragment;
    private AccountFragment mAccountFragment;
    private EmailResetFragment mEmailResetFragment;
    private ConnectionsFragment mConnectionsFragment;
    private PasswordResetFragment mPasswordResetFragment;
    private UsernameChangeFragment mUsernameChangeFragment;
    private AboutFragment mAboutFragment;
    private WebViewFragment mWebViewFragment;

    /**
     * The fragment last put in the content container; the onPageChange parameters of the same name
     * shadow it.
     */
    private BaseFragment currPage;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so getExtraData reads the new intent. Only targetPage changes;
        // the page on screen stays until switchPage runs again.
        setIntent(intent);
        getExtraData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void getExtraData() {
        // A missing extra falls back to PAGE_OPTIONS.
        if (getIntent() == null) return;
        targetPage = getIntent().getIntExtra(EXTRA_TARGET_PAGE, PAGE_OPTIONS);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // Tints the navigation icon while pressed. DOWN uses the disabled colour; UP, and any
        // other action such as CANCEL, restores the theme colour. Returning false lets the press
        // still reach the button's own click handling.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar == null || mToolbar.getNavigationIcon() == null)
                    return false;
                int colorResId = R.color.text_theme;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        colorResId = R.color.text_theme_disable;
                        break;
                    case MotionEvent.ACTION_UP:
                        colorResId = R.color.text_theme;
                        break;
                }
                mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(colorResId), PorterDuff.Mode.SRC_IN);
                return false;
            }
        });
        // Only the options title is set here; every other page gets its title in switchPage.
        if (targetPage == PAGE_OPTIONS) {
            setCenterTitle(R.string.setting_title);
        }
    }

    @Override
    protected void initUI() {
        // The first page appears without an animation.
        switchPage(targetPage, false, false,null);
    }

    private void switchPage(int pageId, boolean needAnim, boolean isBack,Bundle bundle) {

        // The id is recorded before any branch, so PAGE_CLOSE, PAGE_FEEDBACK and a PAGE_WEB
        // request without a bundle are recorded too.
        addToBackStack(pageId);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hides the soft keyboard from the focused view so it doesn't stay over the next page.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }



        if (pageId == PAGE_OPTIONS) {
            setCenterTitle(R.string.setting_title);
            mOptionsFragment = new OptionsFragment();
            currPage = mOptionsFragment;
        } else if (pageId == PAGE_NOTIFICATION) {
            setCenterTitle(R.string.label_notification);
            mNotificationFragment = new NotificationFragment();
            currPage = mNotificationFragment;
        } else if (pageId == PAGE_PRIVACY) {
            setCenterTitle(R.string.label_privacy);
            mPrivacyFragment = new PrivacyFragment();
            currPage = mPrivacyFragment;
        } else if (pageId == PAGE_BLOCK_LIST) {
            setCenterTitle(R.string.label_blocked_members);
            mBlockListFragment = new BlockListFragment();
            currPage = mBlockListFragment;
        } else if (pageId == PAGE_ACCOUNT) {
            setCenterTitle(R.string.label_change_account);
            mAccountFragment = new AccountFragment();
            currPage = mAccountFragment;
        } else if (pageId == PAGE_EMAIL) {
            setCenterTitle(R.string.label_change_email);
            mEmailResetFragment = new EmailResetFragment();
            currPage = mEmailResetFragment;
        } else if (pageId == PAGE_CONNECTIONS) {
            setCenterTitle(R.string.setting_connection);
            mConnectionsFragment = new ConnectionsFragment();
            currPage = mConnectionsFragment;
        } else if (pageId == PAGE_PASSWORD) {
            setCenterTitle(R.string.label_change_password);
            mPasswordResetFragment = new PasswordResetFragment();
            currPage = mPasswordResetFragment;
        } else if (pageId == PAGE_USERNAME) {
            setCenterTitle(R.string.label_change_username);
            mUsernameChangeFragment = new UsernameChangeFragment();
            currPage = mUsernameChangeFragment;
        } else if (pageId == PAGE_ABOUT) {
            setCenterTitle(R.string.label_about);
            mAboutFragment = new AboutFragment();
            currPage = mAboutFragment;
        }else if (pageId == PAGE_WEB) {
            // With no bundle the web page cannot be built, so nothing else changes.
            if(bundle == null)
                return;
            // Example: a bundle whose target page is PAGE_SERVICE_AGREEMENT gets the agreement
            // title; any other value gets the privacy policy title.
            int type = bundle.getInt(EXTRA_TARGET_PAGE);
            if(type == PAGE_SERVICE_AGREEMENT)
                setCenterTitle(R.string.label_service_agreement);
            else
                setCenterTitle(R.string.label_privacy_policy);

            mWebViewFragment = WebViewFragment.newInstance(bundle);
            currPage = mWebViewFragment;
        }else if (pageId == PAGE_FEEDBACK) {
            // currPage is not changed here, so the replace below commits the previous fragment
            // again while the feedback screen opens on top.
            openPageForResult("Feedback",REQUEST_CODE_FEEDBACK);
        } else if (pageId == PAGE_CLOSE) {
            // Returns before the transaction is committed.
            finish();
            return;
        }


        // Forward moves slide in from one side and back moves slide in from the other; with
        // needAnim false no animation is set.
        if (needAnim) {
            if (!isBack) {
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }

        // A new fragment instance replaces the old one each time, so a page's state is not kept
        // when you come back to it.
        fragmentTransaction.replace(R.id.lnlContentView, currPage).commitAllowingStateLoss();

    }

    @Override
    public void onPageChange(int currPage, int targetPage) {
        switchPage(targetPage, true, false,null);
    }

    @Override
    public void onPageChange(int currPage, int targetPage, Bundle bundle) {
        switchPage(targetPage, true,false,bundle);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void back() {
        // popFromBackStack gives -1 when there is no page to return to, and the activity then
        // closes. Otherwise that page opens with the back animation.
        targetPage = popFromBackStack();
        if (-1 == targetPage) {
            finish();
        } else {
            switchPage(targetPage, true, true,null);
        }
    }

    @Override
    public void clearPage(int pageId) {
        // Boxing the id selects the Integer-taking overload rather than the int one.
        popFromBackStack(Integer.valueOf(pageId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets a page's own request reach that page.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_FEEDBACK:
                // The stack is reset to the options page whatever the result. Example: a cancelled
                // feedback screen still resets the stack but shows no prompt, because the prompt
                // needs RESULT_OK.
                clearBackStack();
                addToBackStack(PAGE_OPTIONS);
                if(resultCode == RESULT_OK){
                    showPrompt(ViewUtils.getString(R.string.tips_feedback_success));
                }
                break;
            default:
                // Every other request code goes to mConnectionsFragment once the connections page
                // has been opened.
                if (mConnectionsFragment != null)
                    mConnectionsFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showPrompt(String message) {
        // Shows nothing without an activity or a message; otherwise a top popup drops down below
        // the toolbar.
        if (mActivity == null || TextUtils.isEmpty(message))
            return;
        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, message);
        snackTopPopup.setContentBackground(R.color.wait_for_approval_color);
        snackTopPopup.showAsDropDown(mToolbar);
    }

}
