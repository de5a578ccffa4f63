/*
 * Exercises the moments feed fragment inside MomentsActivity against the seeded test server, as
 * alice. start builds a host, keeps its controller for tearDown and points fragment at the newest
 * host's fragment, so each helper acts on the list started last. filter runs the filter page
 * itself and hands its result back to the host as the system would. Failures are forced by
 * swapping in an expired token, then restored so the same step can be retried.
 */
package com.norrovel.dating.moments.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.MomentsStatusBean;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.MomentsActivity;
import com.norrovel.dating.moments.activity.MomentsFilterActivity;
import com.norrovel.dating.moments.view.LocalCacheHeadView;
import com.norrovel.dating.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentsFragmentTest {

    private final List<ActivityController<MomentsActivity>> controllers = new ArrayList<>();
    private MomentsFragment fragment;

    @After
    public void tearDown() {
        // Destroys every host started, including one kept behind; a test also calls this to
        // restart with a new Intent.
        for (ActivityController<MomentsActivity> controller : controllers) controller.pause().stop().destroy();
        controllers.clear();
    }

    private void start(Intent intent) throws Exception {
        ActivityController<MomentsActivity> controller = Robolectric.buildActivity(MomentsActivity.class, intent.setClass(App.getInstance(), MomentsActivity.class)).setup();
        controllers.add(controller);
        fragment = (MomentsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.flMomentsContent);
        // Loading is over when the progress view hides or an empty-list tip has text.
        AppTest.idleUntil(() -> fragment.getProgressCombineView().getVisibility() == View.GONE
                || fragment.getEmptyTips().getText().length() > 0);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (ActivityItemBean item : fragment.activityList) ids.add(item.getActivity_id());
        return ids;
    }

    private static List<String> descriptions(MomentsFragment list) {
        List<String> descriptions = new ArrayList<>();
        for (ActivityItemBean item : list.activityList) descriptions.add(item.getActivity_desc());
        return descriptions;
    }

    private View row(int position) throws Exception {
        AppTest.idleUntil(() -> fragment.getRecyclerView().findViewHolderForAdapterPosition(position) != null);
        return fragment.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root of the type that shows the text (any text when null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, the matched view is read as a TextView, so only TextView types may
        // be searched by text.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) return type.cast(root);
        T found = null;
        // Depth first; the loop stops at the first child subtree holding a match.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), type, text);
        }
        return found;
    }

    public static void confirm(String button) {
        // Fails the test if the dialog has no such button or the click is not handled.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, button).performClick());
    }

    /**
     * Taps the view, then on the filter page it opens checks the gender button at this index,
     * types the lowest age and taps OK; the list gets the result. Returns the index checked at first.
     */
    private int filter(View tap, int gender, String ageMin) {
        tap.performClick();
        // The filter page is launched from the host started last.
        MomentsActivity host = controllers.get(controllers.size() - 1).get();
        Intent intent = shadowOf(host).getNextStartedActivity();
        MomentsFilterActivity page = Robolectric.buildActivity(MomentsFilterActivity.class, intent).setup().get();
        RadioGroup genders = page.findViewById(R.id.rgGender);
        // Records which gender button was checked when the page opened, so a test can see the
        // filter in use.
        int shown = genders.indexOfChild(genders.findViewById(genders.getCheckedRadioButtonId()));
        genders.getChildAt(gender).performClick();
        ((EditText) page.findViewById(R.id.etAgeMin)).setText(ageMin);
        page.findViewById(R.id.btnFilterOk).performClick();
        // Delivers the page's result code and Intent to the host under the launching Intent.
        shadowOf(host).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return shown;
    }

    @Test
    public void feedPagesAndRowsLikeCommentReportAndDelete() throws Exception {
        ApiServer server = AppTest.signIn();
        start(new Intent().putExtra("need_footer", true));
        // newest first, without the blocked dave's moments or other types
        assertEquals("[121, 131, 111, 122, 132, 123, 124, 112]", ids().toString());
        // Eight moments plus the header row make 9.
        assertEquals(9, fragment.getAdapter().getItemCount());
        String token = App.getUser_2().getToken();
        App.getUser_2().setToken("expired");
        fragment.onLoadMore();
        // With the expired token the next page fails and the progress view shows again.
        AppTest.idleUntil(() -> fragment.getProgressCombineView().getVisibility() == View.VISIBLE);
        App.getUser_2().setToken(token);
        fragment.onLoadMore();
        AppTest.idleUntil(() -> fragment.activityList.size() == 10);
        // the failed page was asked for again
        assertEquals("[133, 125]", ids().subList(8, 10).toString());
        // Ten moments, the header and the footer come to 12.
        assertEquals("the last page adds the footer", 12, fragment.getAdapter().getItemCount());

        // Position 2 is the second moment (moment 131), index 1 in activityList, because the
        // header takes position 0.
        row(2).findViewById(R.id.tvLike).performClick();
        AppTest.idleUntil(() -> "Liked · 1".contentEquals(((TextView) row(2).findViewById(R.id.tvLike)).getText()));

        row(2).findViewById(R.id.tvComment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("Beautiful");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idleUntil(() -> "1".equals(fragment.activityList.get(1).getComment_cnt()));
        assertEquals("Beautiful", fragment.activityList.get(1).getComment_list().get(0).getContent());

        row(2).findViewById(R.id.tvMore).performClick();
        confirm("Report");
        // Reporting 131 removes it, so position 2 then holds 111, alice's own moment.
        AppTest.idleUntil(() -> !ids().contains("131"));
        assertEquals(1, server.table("reports").size());

        TextView more = (TextView) row(2).findViewById(R.id.tvMore);
        assertEquals("own moments are deleted", "Delete", more.getText().toString());
        more.performClick();
        confirm("Delete");
        AppTest.idleUntil(() -> !ids().contains("111"));
        assertFalse(server.table("moments").toString().contains("\"111\""));
    }

    @Test
    public void emptyAndFilteredStates() throws Exception {
        AppTest.signIn();
        // Type "53" matches no moments, so the empty tip shows and the change-filter view stays
        // hidden.
        start(new Intent().putExtra("activity_type", "53"));
        assertEquals(App.getInstance().getString(R.string.tips_empty_moments), fragment.getEmptyTips().getText().toString());
        assertEquals(View.GONE, fragment.getChangeFilter().getVisibility());

        // The page opens with gender index 0 checked; picking 1 yields no moments and the
        // filter-specific empty tip.
        assertEquals(0, filter(fragment.getView().findViewById(R.id.tvFilter), 1, ""));
        AppTest.idleUntil(() -> fragment.getChangeFilter().getVisibility() == View.VISIBLE);
        assertEquals(App.getInstance().getString(R.string.tips_empty_filter), fragment.getEmptyTips().getText().toString());
        // Opening from the change-filter view shows index 1 checked; picking 0 resets gender to
        // "".
        assertEquals("the page shows the filter in use", 1, filter(fragment.getChangeFilter(), 0, ""));
        AppTest.idleUntil(() -> "".equals(fragment.getFilter().getGender()));
        tearDown();

        start(new Intent());
        filter(fragment.getView().findViewById(R.id.tvFilter), 1, "40");
        // Gender 1 with age 40 leaves five moments, all by member "2", and the age floor stays 0
        // for a guest.
        AppTest.idleUntil(() -> fragment.activityList.size() == 5);
        assertEquals("a guest may not filter by age", 0, fragment.getFilter().getAge_min());
        for (ActivityItemBean item : fragment.activityList) assertEquals("2", item.getUsr_id());
    }

    @Test
    public void aBlockedMembersMomentsShowOnceUnblocked() throws Exception {
        ApiServer server = AppTest.signIn();
        // Opening member 4's moments as blocked shows only the header and an unblock row, with no
        // filter.
        start(new Intent().putExtra("activity_profile_id", "4").putExtra("profile_blocked", true));
        assertEquals("the header and the unblock row", 2, fragment.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tvFilter).getVisibility());
        row(1).performClick();
        confirm("Unblock");
        // Unblocking adds one row and empties the server's blocks table.
        AppTest.idleUntil(() -> fragment.getAdapter().getItemCount() == 3);
        assertTrue(server.table("blocks").isEmpty());
    }

    @Test
    public void aFailedUploadIsRetriedOrDeletedAndEachListShowsTheNewMomentOnce() throws Exception {
        ApiServer server = AppTest.signIn();
        // Another moments list stays behind: it takes no part in this list's publish but reloads.
        start(new Intent());
        MomentsFragment behind = fragment;
        start(new Intent());
        String token = App.getUser_2().getToken();
        App.getUser_2().setToken("expired");
        // Both uploads fail under the expired token; each wait lets the header settle before the
        // next publish.
        for (String id : new String[]{"c1", "c2"}) {
            MomentsStatusBean bean = new MomentsStatusBean();
            bean.setId(id);
            bean.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            bean.setPhotoType(1);
            bean.setText("At the beach " + id);
            bean.setMomentTag(fragment.MOMENTTAG);
            EventUtils.post(new MomentsPublishEvent(bean));
            AppTest.idleUntil(() -> fragment.getLocalCacheHeadView().canStartUploading());
        }
        App.getUser_2().setToken(token);
        LocalCacheHeadView header = fragment.getLocalCacheHeadView();
        // The newer failure sits first, so position 0 is c2 and position 1 is c1: c1 is retried
        // and c2 deleted.
        AppTest.idleUntil(() -> header.findViewHolderForAdapterPosition(1) != null);
        View second = header.findViewHolderForAdapterPosition(0).itemView;
        header.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRetry).performClick();
        second.findViewById(R.id.btnDelete).performClick();
        AppTest.idleUntil(() -> header.getAdapter().getItemCount() == 0);
        assertEquals(1, App.getUser_2().getComplete_profile_info().getPictures().size());
        // The list kept behind shows no failed uploads of its own, yet both lists end with c1
        // exactly once.
        assertEquals(0, behind.getLocalCacheHeadView().getAdapter().getItemCount());
        for (MomentsFragment list : new MomentsFragment[]{behind, fragment}) {
            AppTest.idleUntil(() -> descriptions(list).contains("At the beach c1"));
            assertEquals(1, Collections.frequency(descriptions(list), "At the beach c1"));
        }
        assertFalse(server.table("moments").toString().contains("At the beach c2"));
        // Splitting on the text and subtracting one counts its copies, so "a c1 b" gives 2 parts
        // and 1 copy.
        assertEquals(1, server.table("moments").toString().split("At the beach c1").length - 1);
        synchronized (server) {
            // Removed under the server's lock so the reload below no longer returns it.
            server.table("moments").removeIf(moment -> moment.toString().contains("At the beach c1"));
        }
        // A finger's pull from the top of the list reloads it.
        View list = fragment.getRecyclerView();
        int[] ys = {5, 150, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A drag starting near the top, at x 50 from y 5 to 150 to 300, 50 ms apart, pulls to
        // refresh.
        for (int i = 0; i < 3; i++) list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 50, ys[i], 0));
        AppTest.idleUntil(() -> !descriptions(fragment).contains("At the beach c1"));
    }
}
