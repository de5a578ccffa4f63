/*
 * Checks the moments notification screen against the seeded test server, which holds four
 * notifications. Each test signs in, builds the activity through start, and reads the RecyclerView
 * it returns; tearDown then tears down the controller that start kept. Deletions are checked both
 * in the adapter at once and, under the server's lock, in the server's table later.
 */
package com.norrovel.dating.moments.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.MomentsNotificationDeleteEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.event.MomentsDeleteEvent;
import com.norrovel.dating.moments.fragment.MomentsFragmentTest;
import com.norrovel.dating.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private ActivityController<NotificationActivity> controller;

    @After
    public void tearDown() {
        // Needs start to have run in the test, since it uses the controller start stores.
        controller.pause().stop().destroy();
    }

    private RecyclerView start() {
        controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        return controller.get().findViewById(R.id.rvNotificationList);
    }

    /** Read as the server's routes change it: under its lock. */
    private static boolean stored(ApiServer server, String id) {
        synchronized (server) {
            // Matches the quoted id anywhere in the table's JSON text, so "903" is found as
            // "\"903\"".
            return server.table("notifications").toString().contains("\"" + id + "\"");
        }
    }

    @Test
    public void listsTheNotificationsAndDeletesOneOnLongPress() throws Exception {
        ApiServer server = AppTest.signIn();
        RecyclerView list = start();
        // Waits for all four rows and for the row at position 1 to be bound, since the long press
        // needs its view.
        AppTest.idleUntil(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        // Loading the list marks every notification seen on the server.
        assertFalse("all are seen now", server.table("notifications").toString().contains("\"seen\":false"));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("commented: Where is this?", ((TextView) row.findViewById(R.id.tvNoticeContent)).getText().toString());
        assertTrue(row.performLongClick());
        MomentsFragmentTest.confirm("Yes");
        // The row leaves the list at once after the confirm; the server row for 903 goes later, so
        // that is waited for.
        assertEquals(3, list.getAdapter().getItemCount());
        AppTest.idleUntil(() -> !stored(server, "903"));
    }

    @Test
    public void deletesByNotificationIdByCommentIdAndByMoment() throws Exception {
        ApiServer server = AppTest.signIn();
        RecyclerView list = start();
        AppTest.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Kind "0" deletes by notification id, so 901 alone goes and 3 remain.
        EventUtils.post(new MomentsNotificationDeleteEvent("0", "901"));
        assertEquals(3, list.getAdapter().getItemCount());
        AppTest.idleUntil(() -> !stored(server, "901"));
        EventUtils.post(new MomentsNotificationDeleteEvent("1", "601"));
        // Kind "1" deletes by comment id, and comment 601 has two notifications, leaving 1.
        assertEquals("both notifications of comment 601 go", 1, list.getAdapter().getItemCount());
        // Deleting moment 112 removes the last notification, which belongs to it.
        EventUtils.post(new MomentsDeleteEvent("112"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        AppTest.signIn();
        String token = App.getUser_2().getToken();
        // An expired token makes the first load fail with the sign-in toast; the real token is put
        // back before Retry.
        App.getUser_2().setToken("expired");
        RecyclerView list = start();
        View progress = controller.get().findViewById(R.id.mProgressCombineView);
        AppTest.idleUntil(() -> "Please sign in again.".equals(ShadowToast.getTextOfLatestToast()));
        App.getUser_2().setToken(token);
        assertTrue(MomentsFragmentTest.find(progress, TextView.class, "Retry").performClick());
        AppTest.idleUntil(() -> list.getAdapter().getItemCount() == 4 && progress.getVisibility() == View.GONE);
    }
}
