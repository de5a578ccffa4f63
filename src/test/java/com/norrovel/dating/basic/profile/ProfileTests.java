package com.norrovel.dating.basic.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.utils.ViewUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * What the profile tests share: clicks, texts on screen, the photo picker and started pages.
 */
public final class ProfileTests {

    private ProfileTests() {
    }

    /** Clicks as a user would, past the fast-click guard of an earlier click. */
    public static void click(View view) {
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClick", 0L);
        view.performClick();
    }

    public static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }

    /** The visible texts, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** In the open upload dialog, takes a 40x30 photo with the camera. */
    public static void takePhoto(Activity activity) {
        clickText(dialog(), "Camera");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** Idles until the activity starts a page of the given class; returns its intent. */
    public static Intent awaitStart(Activity from, Class<?> page) throws Exception {
        Intent[] found = new Intent[1];
        AppTest.idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && page.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
