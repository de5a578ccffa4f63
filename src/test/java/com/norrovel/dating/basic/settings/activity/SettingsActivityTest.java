/*
 * Robolectric tests of SettingsActivity, which shows settings pages as fragments in lnlContentView
 * and names the current page in the toolbar title. setUp signs in against an ApiServer and builds
 * the activity. tap waits for a labelled view and clicks it, and page returns the fragment
 * currently shown. The tests cover the page stack and back presses, feedback results, the password
 * and username forms, privacy switches and unblocking, and the close row. The password test also
 * checks that the chat account follows the new name.
 */
package com.norrovel.dating.basic.settings.activity;

import static com.norrovel.dating.AppTest.findText;
import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.NotificationFragment;
import com.norrovel.dating.basic.settings.fragment.OptionsFragment;
import com.norrovel.dating.basic.settings.fragment.PasswordResetFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.message.im.ChatServer;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.server.ApiServer;

import org.jivesoftware.smack.sasl.SASLErrorException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Returned by AppTest.signIn and used to check what the settings forms stored on the server.
     */
    private ApiServer server;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTest.signIn();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private String title() {
        return ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tool_bar_title)).getText().toString();
    }

    private Fragment page() throws Exception {
        // Idles first so that a page change asked for just before has taken effect when the
        // fragment is looked up.
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.lnlContentView);
    }

    private void tap(int labelRes) throws Exception {
        String label = activity.getString(labelRes);
        // Rows may appear only after a page change, so this waits for the label before clicking
        // it.
        idleUntil(() -> findText(root(), label) != null);
        findText(root(), label).performClick();
    }

    @Test
    public void opensPagesFromRowsAndGoesBackThroughTheStack() throws Exception {
        assertEquals("Settings", title());
        assertTrue(page() instanceof OptionsFragment);
        tap(R.string.label_notification);
        assertTrue(page() instanceof NotificationFragment);
        assertEquals("Notifications", title());
        // Back from a page returns to the options page and its title; back from the options page
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(page() instanceof OptionsFragment);
        assertEquals("Settings", title());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageWithoutBundleKeepsThePageAndBackReturnsToIt() throws Exception {
        tap(R.string.label_about);
        assertTrue(page() instanceof AboutFragment);
        // Asking for the web page without a bundle leaves the current page in place, and back does
        // not leave it either.
        activity.onPageChange(PageConfig.PAGE_ABOUT, PageConfig.PAGE_WEB);
        assertTrue(page() instanceof AboutFragment);
        activity.onBackPressed();
        assertTrue(page() instanceof AboutFragment);
        Bundle terms = new Bundle();
        terms.putInt("extra_target_page", PageConfig.PAGE_SERVICE_AGREEMENT);
        // With a bundle naming the service agreement, the web page opens and the toolbar shows its
        // title.
        activity.onPageChange(PageConfig.PAGE_ABOUT, PageConfig.PAGE_WEB, terms);
        page();
        assertEquals("Terms of service", title());
    }

    @Test
    public void feedbackResultShowsThePromptOnlyOnOkAndResetsTheStack() throws Exception {
        tap(R.string.label_feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // A cancelled feedback result shows no popup; only RESULT_OK shows the prompt.
        shadowOf(activity).receiveResult(feedback, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        tap(R.string.label_feedback);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // A page's own request is answered too, though the connections page was never opened.
        page().startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After the feedback result the stack is reset, so a single back press finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndReturnsOk() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with an empty field shows the required-field error and does not finish the page.
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals(activity.getString(R.string.tips_field_required),
                ((TextView) feedback.findViewById(R.id.tvFeedbackError)).getText().toString());
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Lovely app");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        idleUntil(feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        // The text is stored as the content of the first row of the server's feedback table.
        assertEquals("Lovely app", server.table("feedback").getJSONObject(0).getString("content"));
    }

    @Test
    public void passwordAndUsernameFormsShowErrorsAndANewStartSignsInWithTheNewAccount() throws Exception {
        // The change-password and change-username rows are reached through the change-account row.
        tap(R.string.label_change_account);
        tap(R.string.label_change_password);
        assertTrue(page() instanceof PasswordResetFragment);
        // Saving the empty form shows the required-field error.
        tap(R.string.label_save);
        assertTrue(findText(root(), activity.getString(R.string.tips_field_required)) != null);
        findText(root(), activity.getString(R.string.hint_new_password)).setText("secret99");
        EditText old = (EditText) findText(root(), activity.getString(R.string.hint_old_password));
        old.setText("wrong");
        tap(R.string.label_save);
        // A wrong current password gets the server's error text shown on the form.
        idleUntil(() -> findText(root(), "The current password is wrong.") != null);
        old.setText("alice123");
        tap(R.string.label_save);
        // Only with the correct current password does the server store the new password.
        idleUntil(() -> "secret99".equals(server.userById("1").getString("password")));
        tap(R.string.label_change_username);
        page();
        findText(root(), activity.getString(R.string.hint_username)).setText("alicia");
        tap(R.string.label_save);
        idleUntil(() -> "alicia".equals(App.getUser_2().getUsername()));
        // After the rename, signing in to the chat server as "alice" fails, so the chat account
        // was renamed too.
        assertThrows("the old chat account is gone", SASLErrorException.class, () -> ChatServer.connect("alice", "secret99", "old"));

        // A new start signs in to the app's server and to the chat server.
        IMManager.getInstance().logout();
        UserBean before = App.getUser_2();
        RestClient.login(StartServiceType.TYPE.LOGIN.toString());
        // Waits for a new UserBean instance to replace the old one, which shows that the login has
        // completed.
        idleUntil(() -> App.getUser_2() != before);
        assertEquals("alicia", App.getUser_2().getUsername());
        IMManager.getInstance().login();
        // The chat connection's user starts with the JID name built from the new username.
        assertTrue(IMManager.getInstance().getConnection().getUser().startsWith(IMManager.getJIDName("alicia")));
        IMManager.getInstance().logout();
    }

    @Test
    public void privacySwitchesAndUnblockReachTheServer() throws Exception {
        tap(R.string.label_privacy);
        page();
        Switch hide = (Switch) findText(root(), activity.getString(R.string.label_hide_to_all));
        // Turning on hide-to-all also turns off show-to-favorite-only locally, and the server
        // receives the hide_to_all flag later.
        hide.performClick();
        assertTrue(LockSharedpreferences.getHideToAll(activity));
        assertFalse(LockSharedpreferences.getShowtofavoriteonly(activity));
        idleUntil(() -> server.userById("1").getBooleanValue("hide_to_all"));
        // Returns to the options page, where the blocked-members row is.
        activity.onBackPressed();
        tap(R.string.label_blocked_members);
        // Each blocked member is listed as name, two spaces, "·", two spaces, "Unblock".
        idleUntil(() -> findText(root(), "dave  ·  Unblock") != null);
        findText(root(), "dave  ·  Unblock").performClick();
        // Unblocking empties the server's blocks table and removes the row from the list.
        idleUntil(() -> server.table("blocks").isEmpty() && findText(root(), "dave  ·  Unblock") == null);
    }

    @Test
    public void closeRowFinishes() throws Exception {
        tap(R.string.label_close_settings);
        assertTrue(activity.isFinishing());
    }
}
