package com.norrovel.dating.lib.app;

/**
 * App-wide life-cycle flags.
 */
public class LifeCycleHander {

    /** Off while a picker or the camera, started by the app, is in front. */
    public static boolean allowShowLockPage = true;
}
