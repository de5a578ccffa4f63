/*
 * Checks that SettingAboutContentActivity chooses its title and web page from the
 * extra_target_page extra. shown builds the activity and reads the toolbar title. It then takes
 * the URL last loaded by the WebView, the first child of lnlContentView, fetches that URL, and
 * returns "title|body". The test compares the result for the service agreement page and for the
 * privacy policy page.
 */
package com.norrovel.dating.basic.settings.activity;

import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.config.PageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutContentActivityTest {

    private String shown(int page) throws Exception {
        Intent intent = new Intent().putExtra("extra_target_page", page);
        SettingAboutContentActivity activity = Robolectric.buildActivity(SettingAboutContentActivity.class, intent).setup().get();
        idleUntil(() -> true);
        String title = ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tool_bar_title)).getText().toString();
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.lnlContentView)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the full page
        // body is read.
        try (InputStream in = new URL(url).openStream()) {
            return title + "|" + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsTermsFor272AndThePrivacyPolicyOtherwise() throws Exception {
        AppTest.server();
        String terms = shown(PageConfig.PAGE_SERVICE_AGREEMENT);
        assertTrue(terms, terms.startsWith("Terms of service|") && terms.contains("<h1>Terms of service</h1>"));
        String privacy = shown(PageConfig.PAGE_PRIVACY_POLICY);
        // The title is the part before the first '|', which shown puts between the title and the
        // body.
        assertEquals("Privacy policy", privacy.substring(0, privacy.indexOf('|')));
        assertTrue(privacy.contains("<h1>Privacy policy</h1>"));
    }
}
