/*
 * Robolectric tests of the verification badges on the own profile page. The test registers itself
 * on the event bus so that onUpload keeps the last PhotoUploadSuccessEvent. openOwnProfile waits
 * until the bottom layout shows its verification text. The first test taps the photo badge with no
 * picture, takes a photo, and checks that VerifyActivity starts and that the picture reaches both
 * the server and the app's cached user. The second test seeds the verification status and checks
 * how the photo and income badges react before and after a gold-service event.
 */
package com.norrovel.dating.basic.profile.widget;

import static com.norrovel.dating.basic.profile.ProfileTests.awaitStart;
import static com.norrovel.dating.basic.profile.ProfileTests.click;
import static com.norrovel.dating.basic.profile.ProfileTests.dialog;
import static com.norrovel.dating.basic.profile.ProfileTests.takePhoto;
import static com.norrovel.dating.basic.profile.ProfileTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.AppTest;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.ProfileActivity;
import com.norrovel.dating.basic.profile.activity.VerifyActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.server.ApiServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerifyLayoutTest {

    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;
    /**
     * Stays null until a PhotoUploadSuccessEvent is posted while this test is registered on the
     * bus.
     */
    private PhotoUploadSuccessEvent upload;

    @Subscribe
    public void onUpload(PhotoUploadSuccessEvent event) {
        upload = event;
    }

    private void openOwnProfile() throws Exception {
        activity = (controller = Robolectric.buildActivity(ProfileActivity.class).setup()).get();
        // The profile loads asynchronously, so this waits for the badges' text to appear.
        AppTest.idleUntil(() -> texts(activity.findViewById(R.id.bottomLayout)).contains("Photo verification"));
    }

    /** With no photo yet, the photo badge uploads one to the profile, then opens the photo flow. */
    @Test
    public void photoBadgeUploadsAProfilePhotoThenOpensVerification() throws Exception {
        ApiServer server = AppTest.signIn();
        // Registered before the badge is tapped, so the upload event is caught.
        EventUtils.registerEventBus(this);
        openOwnProfile();
        click(activity.findViewById(R.id.lnlVerifyPhoto));
        takePhoto(activity);
        // A default of -1 makes a missing verify_type fail; 0 is the value the photo flow is
        // started with.
        assertEquals(0, awaitStart(activity, VerifyActivity.class).getIntExtra("verify_type", -1));
        assertEquals(2001, upload.requestCode);
        // The cropped bitmap from the taken photo comes out as 30 by 30.
        assertEquals("30x30", upload.croppedBitmap.getWidth() + "x" + upload.croppedBitmap.getHeight());
        JSONObject picture = server.userById("1").getJSONArray("pictures").getJSONObject(0);
        assertEquals("2", picture.getString("type"));
        // The picture stored on the server matches the first picture in App's cached user, so the
        // local copy was updated as well.
        assertEquals(picture.getString("picture"), App.getUser_2().getComplete_profile_info().getPictures().get(0).getPicture());
        EventUtils.unregisterEventBus(this);
        controller.destroy();
    }

    /** A verified photo ignores clicks; income wants gold, then opens on the tax step. */
    @Test
    public void badgesFollowVerifyStatusAndGold() throws Exception {
        JSONObject alice = AppTest.signIn().userById("1");
        // With these statuses, only the photo badge shows the verified label.
        alice.put("verify_status", JSON.parseObject("{\"photo_verify\":\"1\",\"income_verify\":\"2\"}"));
        alice.put("pictures", JSON.parseArray("[{\"picture_id\":\"p\",\"type\":\"2\"}]"));
        openOwnProfile();
        String verified = activity.getString(R.string.label_verified);
        assertTrue(texts(activity.findViewById(R.id.lnlVerifyPhoto)).contains(verified));
        assertFalse(texts(activity.findViewById(R.id.lnlVerifyIncome)).contains(verified));
        // Neither tap starts an activity, as the assertNull below checks: the verified photo
        // ignores the click, and the income badge shows a dialog instead.
        click(activity.findViewById(R.id.lnlVerifyPhoto));
        click(activity.findViewById(R.id.lnlVerifyIncome));
        assertTrue(texts(dialog()).contains(activity.getString(R.string.tips_verify_income)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user must stop being a guest and receive a gold event before the income badge opens
        // VerifyActivity.
        App.getUser_2().setIsGuest(0);
        UserGoldServiceEvent gold = new UserGoldServiceEvent();
        gold.isGold = true;
        EventUtils.post(gold);
        // After the gold event, the gold badge shows only the recommended label.
        assertEquals(activity.getString(R.string.label_recommended) + "\n", texts(activity.findViewById(R.id.lnlVerifyGold)));
        click(activity.findViewById(R.id.lnlVerifyIncome));
        // Income verification is started with is_verify_photo set to true.
        assertTrue(awaitStart(activity, VerifyActivity.class).getBooleanExtra("is_verify_photo", false));
        controller.destroy();
    }
}
