package com.norrovel.dating.lib.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.bean.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;

/**
 * The application: holds the signed-in user and the main thread's handler.
 */
public class App extends Application {

    private static final String PREFS = "app_user";

    private static App instance;
    private static Handler handler;
    private static UserBean user;

    /** The unread counts shown on the menus. */
    public final NoticeBean cache_noticeBean = new NoticeBean();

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
        handler = new Handler(Looper.getMainLooper());
        String saved = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        user = saved == null ? null : JSON.parseObject(saved, UserBean.class);
    }

    public void setUser(UserBean signedIn) {
        user = signedIn;
        saveUser();
    }

    public void saveUser() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("user", user == null ? null : JSON.toJSONString(user)).apply();
    }
}
