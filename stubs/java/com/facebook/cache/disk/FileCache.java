/*
 * Stand-in for Fresco's disk FileCache (see Fresco): one real file per key in the cache folder.
 */
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public class FileCache {

    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    public BinaryResource insert(CacheKey key, WriterCallback callback) throws IOException {
        dir.mkdirs();
        File file = file(key);
        try (OutputStream out = new FileOutputStream(file)) {
            callback.write(out);
        }
        return new FileBinaryResource(file);
    }

    /** The key's entry, or null when there is none. */
    public BinaryResource getResource(CacheKey key) {
        try {
            File file = file(key);
            return file.exists() ? new FileBinaryResource(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private File file(CacheKey key) throws IOException {
        return new File(dir, URLEncoder.encode(key.getUriString(), "UTF-8") + ".cnt");
    }
}
