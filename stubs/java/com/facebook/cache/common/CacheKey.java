/*
 * Stand-in for Fresco's CacheKey (see com.facebook.drawee.backends.pipeline.Fresco).
 */
package com.facebook.cache.common;

public interface CacheKey {
    String getUriString();
}
