/*
 * Tests the verification screen with a fresh signed-in server each time, photographing with the
 * camera through the upload dialog. It checks what reaches the server's verify_uploads table, the
 * user's stored verify status and the screen's state afterwards. One test covers the photo path,
 * one the two-step income path ending in the more menu, and one an upload the server refuses.
 */
package com.norrovel.dating.basic.profile.activity;

import static com.norrovel.dating.basic.profile.ProfileTests.awaitStart;
import static com.norrovel.dating.basic.profile.ProfileTests.click;
import static com.norrovel.dating.basic.profile.ProfileTests.clickText;
import static com.norrovel.dating.basic.profile.ProfileTests.dialog;
import static com.norrovel.dating.basic.profile.ProfileTests.takePhoto;
import static com.norrovel.dating.basic.profile.ProfileTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.AppTest;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    private ApiServer server;
    private ActivityController<VerifyActivity> controller;
    private VerifyActivity activity;

    /**
     * Signs in first, so the activity starts with a user and a token, then opens the screen for
     * the given verify type.
     */
    private void open(int verifyType) throws Exception {
        server = AppTest.signIn();
        Intent intent = new Intent(App.getInstance(), VerifyActivity.class).putExtra("verify_type", verifyType);
        activity = (controller = Robolectric.buildActivity(VerifyActivity.class, intent).setup()).get();
    }

    /**
     * Returns once the dialog shows the "reviewing" tip, which appears only after the server has
     * taken the upload.
     */
    private void uploadAndAwaitReview(int button) throws Exception {
        click(activity.findViewById(button));
        takePhoto(activity);
        AppTest.idleUntil(() -> texts(dialog()).contains(activity.getString(R.string.tips_verify_photo_reviewing)));
    }

    private JSONObject upload(int index) {
        // Rows are in upload order, so 0 is the first upload and 1 the second.
        return server.table("verify_uploads").getJSONObject(index);
    }

    /** One photo goes as ["photo"] for review; the dialog's OK closes the screen. */
    @Test
    public void photoVerificationUploadsThePhotoForReview() throws Exception {
        open(VerifyActivity.VERIFY_TYPE_PHOTO);
        uploadAndAwaitReview(R.id.btnVerifyPhoto);
        // A photo-only verification sends just "photo" and no identity photo field.
        assertEquals("[\"photo\"]", upload(0).getString("verify_type"));
        assertFalse(upload(0).containsKey("id_photo"));
        // The server stores "2" as user 1's photo_verify after the upload.
        assertEquals("2", server.userById("1").getJSONObject("verify_status").getString("photo_verify"));
        clickText(dialog(), activity.getString(R.string.OK));
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    /** Identity as ["income","photo"], no dialog, on to the tax step sent as ["income"]; more menu. */
    @Test
    public void incomeVerificationTakesTheIdentityThenTheTaxStep() throws Exception {
        open(VerifyActivity.VERIFY_TYPE_INCOME);
        View income = activity.findViewById(R.id.btnVerifyIncome);
        // The tax step stays disabled until the identity photo has been uploaded.
        assertFalse(income.isEnabled());
        click(activity.findViewById(R.id.btnVerifyPhoto));
        takePhoto(activity);
        AppTest.idleUntil(income::isEnabled);
        // The identity upload of the income path sends both types.
        assertEquals("[\"income\",\"photo\"]", upload(0).getString("verify_type"));
        assertFalse(activity.findViewById(R.id.btnVerifyPhoto).isEnabled());
        assertTrue(activity.findViewById(R.id.mViewPager).isShown());
        assertTrue(texts(activity.findViewById(R.id.tvContent)).contains("Step 2"));
        // Unlike the photo path, this first upload moves on to step 2 without the reviewing
        // dialog.
        assertFalse(texts(dialog()).contains(activity.getString(R.string.tips_verify_photo_reviewing)));

        uploadAndAwaitReview(R.id.btnVerifyIncome);
        // The second upload sends only "income".
        assertEquals("[\"income\"]", upload(1).getString("verify_type"));

        ArrayList<View> more = new ArrayList<>();
        // The more button is found by its content description, not by its text.
        activity.getWindow().getDecorView().findViewsWithText(more, activity.getString(R.string.label_verify_more),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(more.get(0));
        // The more menu is opened with exactly this set of intent flags.
        assertEquals(0x10400000, awaitStart(activity, VerifyMoreActivity.class).getFlags());
        controller.destroy();
    }

    /** A refused upload toasts the failure and the screen stays on its step. */
    @Test
    public void refusedUploadShowsTheFailure() throws Exception {
        open(VerifyActivity.VERIFY_TYPE_INCOME);
        // The server refuses the upload because the token is replaced.
        App.getUser_2().setToken("expired");
        click(activity.findViewById(R.id.btnVerifyPhoto));
        takePhoto(activity);
        AppTest.idleUntil(() -> activity.getString(R.string.tips_upload_verify_photo_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored for a refused upload.
        assertTrue(server.table("verify_uploads").isEmpty());
        // The screen stays on the identity step, with the tax step still disabled.
        assertFalse(activity.findViewById(R.id.btnVerifyIncome).isEnabled());
        controller.destroy();
    }
}
