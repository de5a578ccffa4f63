/*
 * Robolectric tests of the bottom area of the profile page, which holds the question row and the
 * moments section. The first two tests sign in against an ApiServer and open ProfileActivity. They
 * then answer or clear questions on a QuestionActivity and check both the row's text and the
 * answers the server stored. The third test builds a bare BottomLayout in a plain Activity and
 * feeds it profiles parsed from JSON. openOwnProfile must run before row or openQuestionPage,
 * because it sets the server and profile fields they read.
 */
package com.norrovel.dating.basic.profile.widget;

import static com.norrovel.dating.basic.profile.ProfileTests.awaitStart;
import static com.norrovel.dating.basic.profile.ProfileTests.clickText;
import static com.norrovel.dating.basic.profile.ProfileTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.AppTest;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.ProfileActivity;
import com.norrovel.dating.basic.profile.activity.QuestionActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BottomLayoutTest {

    /**
     * Set by openOwnProfile and read by the tests to check what the server stored for user "1".
     */
    private ApiServer server;
    private ActivityController<ProfileActivity> profile;

    private String row() {
        // The row is inflated once the profile has come.
        View row = profile.get().findViewById(R.id.betQuestion);
        // Returning "" before the row exists lets idleUntil conditions poll this without a null
        // check while the profile is still loading.
        return row == null ? "" : texts(row);
    }

    private void openOwnProfile(String shown) throws Exception {
        server = AppTest.signIn();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The profile loads asynchronously, so this waits until the row's text includes the
        // expected question or label.
        AppTest.idleUntil(() -> row().contains(shown));
    }

    /** A finger's tap on the question text opens the page. */
    private QuestionActivity openQuestionPage(boolean allAnswered) throws Exception {
        ViewGroup row = profile.get().findViewById(R.id.betQuestion);
        // Taps the vertical middle of the row's second child at x = 20, so the touch lands on the
        // question text and not elsewhere in the row.
        float y = row.getChildAt(1).getTop() + row.getChildAt(1).getHeight() / 2f;
        // Zeroes ViewUtils' static lastClick before the tap, so a click time left by earlier code
        // cannot bear on this tap.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClick", 0L);
        // A DOWN at time 0 and an UP at 50 at the same point make a tap rather than a drag.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, y, 0));
        Intent intent = awaitStart(profile.get(), QuestionActivity.class);
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion just as a wrong one does.
        assertEquals(allAnswered, intent.getBooleanExtra("is_all_question_answered", !allAnswered));
        // The page is built from the intent the profile started, so it gets the same extras.
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    private static void answer(Activity page, String text) throws Exception {
        // Waits for the text to appear on the page, which loads asynchronously, and only then
        // clicks it.
        AppTest.idleUntil(() -> texts(page.getWindow().getDecorView()).contains(text));
        clickText(page.getWindow().getDecorView(), text);
    }

    /** The question row (question mark added once, count) follows the answers given. */
    @Test
    public void questionRowFollowsTheAnswers() throws Exception {
        // The signed-in user starts with one answer, and the row shows the next question.
        openOwnProfile("Where would you like to travel next?\n");
        assertTrue(row().contains("1 answered"));
        QuestionActivity page = openQuestionPage(false);
        answer(page, "The seaside");
        // After one more answer the count becomes 2, and the row moves on to the next question.
        AppTest.idleUntil(() -> row().contains("2 answered"));
        assertTrue(row().endsWith("Do you want children?\n"));
        // The server keeps each answer under its question key; here key "2" holds "22".
        assertEquals("22", server.userById("1").getJSONObject("answers").getString("2"));
        answer(page, "Yes");
        // Answering the last open question finishes the page by itself.
        AppTest.idleUntil(page::isFinishing);
        assertTrue(row().contains("3 answered"));
        assertTrue(row().contains(page.getString(R.string.question_all_unanswered)));
        // Once every question is answered, the row opens the page with is_all_question_answered
        // set to true.
        openQuestionPage(true).finish();
        profile.destroy();
    }

    /** Clearing the only answer drops the count label and brings the question back to the row. */
    @Test
    public void clearingAnAnswerCountsDown() throws Exception {
        openOwnProfile("1 answered");
        // Built directly with the all-answered extra instead of through a tap on the row.
        QuestionActivity page = Robolectric.buildActivity(QuestionActivity.class,
                new Intent().putExtra("is_all_question_answered", true)).setup().get();
        answer(page, "What is your ideal first date?\nA walk in the park");
        clickText(page.getWindow().getDecorView(), page.getString(R.string.label_clear_answer));
        AppTest.idleUntil(() -> texts(page.getWindow().getDecorView()).contains(page.getString(R.string.tips_empty_list)));
        // With no answers left, the count label is gone and the cleared question is back at the
        // end of the row.
        assertFalse(row().contains("answered"));
        assertTrue(row().endsWith("What is your ideal first date?\n"));
        assertTrue(server.userById("1").getJSONObject("answers").isEmpty());
        page.finish();
        profile.destroy();
    }

    /**
     * Created by the first call to moments and reused by every later call.
     */
    private BottomLayout layout;

    /** One layout shows each profile in turn, as a page does that shows a fresh profile. */
    private String moments(String profileJson, String shownIds) {
        // Only the first call builds the layout, so later profiles are shown over the state the
        // earlier ones left.
        if (layout == null) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            layout = new BottomLayout(activity);
            activity.setContentView(layout);
        }
        layout.showProfile(JSON.parseObject(profileJson, UserProfileBean.class), false);
        StringBuilder shown = new StringBuilder();
        // Builds one digit per view, 1 if shown: label, description, grid. For example, "101"
        // means label and grid are shown and the description is hidden.
        for (int id : new int[]{R.id.tvMomentsLabel, R.id.tvMomentsDesc, R.id.gvMoments}) {
            shown.append(layout.findViewById(id).isShown() ? 1 : 0);
        }
        assertEquals(shownIds, shown.toString());
        GridView grid = layout.findViewById(R.id.gvMoments);
        int count = grid.getAdapter().getCount();
        // Returns the adapter count followed by the text of the last cell, or "" for an empty
        // grid.
        return count == 0 ? "" : count + texts(grid.getAdapter().getView(count - 1, null, grid));
    }

    /** Moments show as a grid of pictures, else as the latest text, else not at all. */
    @Test
    public void momentsSectionHasThreeStates() {
        String desc = "\"latest_activity\":{\"res\":[{\"activity_desc\":\"Hiking today\"}]}";
        // No pictures and no latest activity hides all three views.
        moments("{\"latest_pictures\":[]}", "000");
        // Six pictures give four grid cells, and the last cell reads "+3"; the description stays
        // hidden even though an activity text is present.
        assertEquals("4+3\n", moments("{\"latest_pictures\":[{},{},{},{},{},{}]," + desc + "}", "101"));
        // A single picture gives one cell with no text, and the activity text is still not shown.
        assertEquals("1", moments("{\"latest_pictures\":[{}]," + desc + "}", "101"));
        // With no pictures, the latest activity text takes the grid's place.
        moments("{\"latest_pictures\":[]," + desc + "}", "110");
        // Pictures after the text state hide the description again, so the reused layout does not
        // keep the earlier state.
        assertEquals("1", moments("{\"latest_pictures\":[{}]}", "101"));
    }
}
