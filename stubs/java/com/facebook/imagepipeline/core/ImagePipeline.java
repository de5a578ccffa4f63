/*
 * Stand-in for Fresco's ImagePipeline (see Fresco). It keeps no decoded images in memory, so
 * there is nothing to evict.
 */
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {

    public void evictFromMemoryCache(Uri uri) {
    }
}
