package com.norrovel.dating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (not a test): the server stand-in, sign-in, then the activity of -Dactivity (a
 * class or page name) with -Dextras (key=value,...). Prints the texts on screen and writes a
 * screenshot to -Dshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppTest.signIn();
        // The default page name is "Main".
        String name = System.getProperty("activity", "Main");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) (name.contains(".") ? Class.forName(name)
                : CorePageManager.getInstance().getPageByName(name));
        Intent intent = new Intent(App.getInstance(), page);
        String extras = System.getProperty("extras", "");
        // "verify_type=2,name=x" puts the int 2 and the string "x". Pairs without "=", such as the
        // one empty piece of the default "", are skipped.
        for (String pair : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        try {
            // The condition never holds, so this always idles the full ten seconds and ends with
            // the AssertionError caught below.
            AppTest.idleUntil(() -> false);
        } catch (AssertionError settled) {
            // ten seconds of idling let the screen settle
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(root);
        // Width and height are at least 1, because a bitmap cannot be created with a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, matching what the screenshot shows.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
