/*
 * Keeps process-wide state in static fields set up in onCreate: the application instance, a
 * main-thread Handler, and the signed-in user restored from shared preferences as JSON. A
 * lifecycle callback counts started activities to keep isApplicationToBackground current. setUser
 * replaces the user and writes it back. saveUser persists whatever the static user holds now, so
 * changes made through getUser_2 last only after saveUser.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.norrovel.dating.lib.bean.NoticeBean;
import com.norrovel.dating.lib.bean.message.MyNotification;
import com.norrovel.dating.lib.bean.profile.UserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The application: holds the signed-in user and the main thread's handler, and knows whether any
 * of its screens is shown.
 */
public class App extends Application {

    private static final String PREFS = "app_user";

    private static App instance;
    private static Handler handler;
    /**
     * Null when nothing was saved or no one has signed in, so callers of getUser_2 must expect
     * null.
     */
    private static UserBean user;

    /** Whether a new one-to-one message may raise a notification (off while its chat is open). */
    public static boolean needShowMessageNotification = true;
    public static boolean isApplicationToBackground = true;
    public static List<MyNotification> myNotificationList = Collections.synchronizedList(new ArrayList<MyNotification>());
    /** The unread counts shown on the menus. */
    public final NoticeBean cache_noticeBean = new NoticeBean();
    private int startedActivities;

    public static App getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static UserBean getUser_2() {
        return user;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so work posted from background threads, such as loaded photos,
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        String saved = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        user = saved == null ? null : JSON.parseObject(saved, UserBean.class);
        Fresco.initialize(this);
        isApplicationToBackground = true;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isApplicationToBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement, then compare. After two starts and one stop the count is 1 and
                // the flag stays false; the second stop brings it to 0 and sets it true.
                isApplicationToBackground = --startedActivities == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void setNeedShowMessageNotification(boolean show) {
        needShowMessageNotification = show;
    }

    public void setUser(UserBean signedIn) {
        user = signedIn;
        saveUser();
    }

    public void saveUser() {
        // A null user stores a null string, which removes the key, so the next onCreate restores
        // null.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("user", user == null ? null : JSON.toJSONString(user)).apply();
    }
}
