package com.norrovel.dating.lib.utils;

import android.net.Uri;

/**
 * Hears how a FrescoLoadUtil load ended, on the main thread.
 */
public interface FrescoBitmapCallback<T> {

    void onSuccess(Uri dataSource, T result);

    void onFailure(Uri dataSource, Throwable t);

    void onCancel(Uri dataSource);
}
