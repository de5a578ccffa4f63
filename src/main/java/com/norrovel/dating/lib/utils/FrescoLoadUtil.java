/*
 * Fetches an image URL on a two-thread pool, decodes it into a bitmap, and reports the outcome
 * through App's handler. The one instance is created when the class loads and keeps its pool for
 * the life of the process. Each load ends in onSuccess or onFailure; onCancel is not called here.
 */
package com.norrovel.dating.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norrovel.dating.lib.app.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http, https or file URLs) as bitmaps off the main thread.
 */
public class FrescoLoadUtil {

    private static final FrescoLoadUtil instance = new FrescoLoadUtil();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static FrescoLoadUtil getInstance() {
        return instance;
    }

    public void loadImageBitmap(final String url, final FrescoBitmapCallback<Bitmap> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The URI is parsed only to label the callback; the download itself goes through
                // java.net.URL.
                final Uri uri = Uri.parse(url);
                Bitmap bitmap = null;
                Throwable failure = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                final Bitmap result = bitmap;
                // decodeStream returns null rather than throwing for data it cannot decode, so
                // that case gets its own IOException to pass to onFailure.
                final Throwable error = failure != null ? failure : new IOException("Not an image: " + url);
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) callback.onSuccess(uri, result);
                        else callback.onFailure(uri, error);
                    }
                });
            }
        });
    }
}
