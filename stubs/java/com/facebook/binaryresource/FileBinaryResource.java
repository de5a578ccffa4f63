/*
 * Stand-in for Fresco's FileBinaryResource (see com.facebook.drawee.backends.pipeline.Fresco): a
 * cache entry kept in a file.
 */
package com.facebook.binaryresource;

import java.io.File;

public class FileBinaryResource implements BinaryResource {

    private final File file;

    public FileBinaryResource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
