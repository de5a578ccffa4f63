/*
 * Stand-in for Fresco's ImagePipelineFactory (see Fresco): holds the main file cache and the pipeline.
 */
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

import java.io.File;

public class ImagePipelineFactory {

    private final FileCache mainFileCache;
    private final ImagePipeline imagePipeline = new ImagePipeline();

    public ImagePipelineFactory(File cacheDir) {
        mainFileCache = new FileCache(cacheDir);
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
