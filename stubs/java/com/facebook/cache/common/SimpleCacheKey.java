/*
 * Stand-in for Fresco's SimpleCacheKey (see com.facebook.drawee.backends.pipeline.Fresco).
 */
package com.facebook.cache.common;

/**
 * Unlike Fresco's SimpleCacheKey, which compares keys by their string in equals and hashCode, this
 * stub keeps Object's identity equality.
 */
public class SimpleCacheKey implements CacheKey {

    private final String key;

    public SimpleCacheKey(String key) {
        this.key = key;
    }

    @Override
    public String getUriString() {
        return key;
    }
}
