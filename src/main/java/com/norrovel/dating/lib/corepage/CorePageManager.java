/*
 * Keeps one shared table from page names to class names, resolves a name to a Class by reflection,
 * and builds or starts an Intent for it. getIntent relies on getPageByName, and openPage relies on
 * getIntent.
 */
package com.norrovel.dating.lib.corepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps page names to activity class names, so that lib opens module screens by name.
 */
public class CorePageManager {

    private static CorePageManager instance;
    /**
     * Filled once in the constructor and not changed afterwards, so lookups need no locking.
     */
    private final Map<String, String> pages = new HashMap<>();

    private CorePageManager() {
        pages.put("Main", "com.norrovel.dating.main.MainActivity");
        pages.put("Settings", "com.norrovel.dating.basic.settings.activity.SettingsActivity");
        pages.put("Feedback", "com.norrovel.dating.basic.settings.activity.FeedbackActivity");
        pages.put("MyProfileActivity", "com.norrovel.dating.basic.profile.activity.ProfileActivity");
        pages.put("Question", "com.norrovel.dating.basic.profile.activity.QuestionActivity");
        pages.put("MomentsActivity", "com.norrovel.dating.moments.activity.MomentsActivity");
        pages.put("Notification", "com.norrovel.dating.moments.activity.NotificationActivity");
        pages.put("Upgrade", "com.norrovel.dating.payment.activity.PaymentActivity");
        pages.put("Chat", "com.norrovel.dating.message.singlechat.activity.ChatActivity");
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized CorePageManager getInstance() {
        if (instance == null) instance = new CorePageManager();
        return instance;
    }

    public Class getPageByName(String pageName) {
        String className = pages.get(pageName);
        // An unknown name and a class that cannot be loaded both give null, so callers cannot tell
        // the two apart.
        if (className == null) return null;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Intent getIntent(Context context, String pageName, Bundle bundle) {
        Class page = getPageByName(pageName);
        if (page == null) throw new IllegalArgumentException("No page " + pageName);
        Intent intent = new Intent(context, page);
        if (bundle != null) intent.putExtras(bundle);
        // On Android, starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void openPage(Context context, String pageName, Bundle bundle) {
        context.startActivity(getIntent(context, pageName, bundle));
    }
}
