/*
 * Robolectric tests of MainActivity covering sign-in, the chat connection, opening a chat from a
 * notification, switching between the match and message tabs, the options menu, and a failed
 * sign-in with retry. build keeps every controller it creates, and tearDown takes each one down
 * after the test. start also waits until the sign-in panel is gone, while build does not, so
 * failedSignInSaysSoAndRetries can watch sign-in fail. showsMessages and startedChat check the tab
 * state and the chat intent that was started.
 */
package com.norrovel.dating.main;

import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.moments.fragment.MomentsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds every controller that build created in this test, in order.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    /** Later tests' writes and events reach no Main of this one. */
    @After
    public void tearDown() {
        // Pauses, stops and destroys each activity, following the lifecycle order.
        for (ActivityController<MainActivity> controller : controllers) controller.pause().stop().destroy();
    }

    private MainActivity build(Intent intent) {
        controllers.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // The controller just added is the last element of the list.
        return controllers.get(controllers.size() - 1).get();
    }

    private MainActivity start(Intent intent) throws Exception {
        MainActivity activity = build(intent);
        idleUntil(() -> activity.findViewById(R.id.lnlSignIn).getVisibility() == View.GONE);
        return activity;
    }

    private static boolean showsMessages(MainActivity activity) {
        MomentsFragment moments = (MomentsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMatch);
        // The message tab counts as shown only when all three hold: the message panel is visible,
        // the moments fragment in flMatch is hidden, and the message tab is selected.
        return activity.findViewById(R.id.lnlMessage).getVisibility() == View.VISIBLE && moments.isHidden()
                && activity.findViewById(R.id.tvTabMessage).isSelected();
    }

    private static Intent startedChat(MainActivity activity) {
        // Each call takes the next started activity from the shadow's queue, so a second call sees
        // the next chat.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    @Test
    public void signsInConnectsShowsBothTabsAndOpensTheNotificationsChat() throws Exception {
        AppTest.server();
        // A notification for a message from sender 2 must open the chat with user "2", marked as
        // opened from "notification".
        Intent notification = new Intent().putExtra("message", true).putExtra("sender", 2).putExtra("type", 1);
        MainActivity activity = start(notification);
        assertEquals("alice", App.getUser_2().getUsername());
        idleUntil(() -> IMManager.getInstance().getConnection() != null && IMManager.getInstance().getConnection().isAuthenticated());
        Intent chat = startedChat(activity);
        assertEquals("notification", chat.getStringExtra("openFrom"));
        assertEquals("2", ((UserProfileItemBean) chat.getSerializableExtra("messageUserProfile")).getUsr_id());
        // Later notifications and a chat's back reach this Main, through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);

        assertFalse(showsMessages(activity));
        activity.findViewById(R.id.tvTabMessage).performClick();
        assertTrue(showsMessages(activity));
        // Tapping the message tab while it is already selected keeps the messages shown.
        activity.findViewById(R.id.tvTabMessage).performClick();
        assertTrue(showsMessages(activity));
        // A MATCH menu event switches back to the match tab.
        EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH));
        assertFalse(showsMessages(activity));
        assertTrue(activity.findViewById(R.id.tvTabMatch).isSelected());

        // A stored conversation is listed and opens its chat.
        MessageDao dao = new MessageDao();
        // The conversation is stored for the signed-in user with peer 2, so it belongs in this
        // user's list.
        IMUser bob = new IMUser(App.getUser_2().getUsr_id(), 2);
        bob.setUsername("bob");
        bob.setBody("Hi there");
        // Realm writes must happen inside a transaction.
        dao.mRealm.beginTransaction();
        dao.mRealm.copyToRealmOrUpdate(bob);
        dao.mRealm.commitTransaction();
        ListView conversations = activity.findViewById(R.id.lvConversations);
        idleUntil(() -> conversations.getAdapter().getCount() == 1);
        // Clicks the first list item with no view and id 0; the chat it opens is marked as opened
        // from "main".
        conversations.performItemClick(null, 0, 0);
        assertEquals("main", startedChat(activity).getStringExtra("openFrom"));
        // Deletes the stored conversations and closes Realm, so later tests start with an empty
        // list.
        dao.mRealm.beginTransaction();
        dao.mRealm.where(IMUser.class).findAll().deleteAllFromRealm();
        dao.mRealm.commitTransaction();
        dao.closeRealm();
    }

    @Test
    public void startsOnTheAskedTabAndItsMenuOpensTheOtherScreens() throws Exception {
        AppTest.server();
        // The EXTRA_MENU_ITEM extra makes Main start on the message tab instead of the match tab.
        MainActivity activity = start(new Intent().putExtra(MainActivity.EXTRA_MENU_ITEM, MainMenuItemEnum.MESSAGE));
        assertTrue(showsMessages(activity));
        String[] pages = {"SettingsActivity", "ProfileActivity", "NotificationActivity", "PaymentActivity",
                "SettingAboutContentActivity", "SettingAboutContentActivity", "TransparentPaymentActivity"};
        // Menu item ids 0 to 6 start the screens in pages, in order; ids 4 and 5 both start
        // SettingAboutContentActivity.
        for (int i = 0; i < pages.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(i));
            assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("." + pages[i]));
        }
    }

    @Test
    public void failedSignInSaysSoAndRetries() throws Exception {
        AppTest.server();
        // Clearing the user makes Main sign in from the saved account, which is wrong here.
        App.getInstance().setUser(null);
        RestClient.saveAccount("alice", "wrong");
        MainActivity activity = build(new Intent());
        TextView status = activity.findViewById(R.id.tvSignIn);
        idleUntil(() -> activity.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
        // The status line shows the server's error after the fixed prefix.
        assertEquals("Could not sign in: Wrong username or password.", status.getText().toString());
        RestClient.saveAccount("alice", "alice123");
        // Retrying after the correct account has been saved completes sign-in and hides the
        // sign-in panel.
        activity.findViewById(R.id.btnRetry).performClick();
        idleUntil(() -> activity.findViewById(R.id.lnlSignIn).getVisibility() == View.GONE);
        assertEquals("alice", App.getUser_2().getUsername());
    }
}
