/*
 * Base activity that caches itself and its Resources in fields before super.onCreate and forwards
 * user access to App. It opens pages by name through CorePageManager and keeps a private back
 * stack of page ids that callers push and pop themselves.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the context fields, the signed-in user, pages opened by name and a back
 * stack of page ids.
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;
    protected Activity mActivity;
    protected Resources mResources;
    private final List<Integer> backStack = new ArrayList<>();
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        mResources = getResources();
        super.onCreate(savedInstanceState);
    }

    public UserBean getUser_2() {
        return App.getUser_2();
    }

    public void saveUser() {
        App.getInstance().saveUser();
    }

    public void openPage(String pageName) {
        openPage(pageName, null);
    }

    public void openPage(String pageName, Bundle bundle) {
        CorePageManager.getInstance().openPage(this, pageName, bundle);
    }

    public void openPageForResult(String pageName, int requestCode) {
        startActivityForResult(CorePageManager.getInstance().getIntent(this, pageName, null), requestCode);
    }

    public void addToBackStack(int pageId) {
        backStack.add(pageId);
    }

    /** Drops the page on top and returns the one under it, taking it off too; -1 when none is left. */
    public int popFromBackStack() {
        if (!backStack.isEmpty()) backStack.remove(backStack.size() - 1);
        // Example: with [2, 5, 7], the 7 is dropped and the 5 is removed and returned, leaving
        // [2]. With [7] the result is -1.
        return backStack.isEmpty() ? -1 : backStack.remove(backStack.size() - 1);
    }

    public void popFromBackStack(Integer pageId) {
        // Takes an Integer, so List.remove(Object) drops the first matching id rather than the
        // element at that index.
        backStack.remove(pageId);
    }

    public void clearBackStack() {
        backStack.clear();
    }

    public boolean isFinished() {
        // Also true once onDestroy has run, even when isFinishing is false, for example after a
        // configuration change destroyed the activity.
        return finished || isFinishing();
    }

    @Override
    protected void onDestroy() {
        finished = true;
        super.onDestroy();
    }
}
