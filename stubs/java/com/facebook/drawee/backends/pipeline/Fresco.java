/*
 * Stand-in for Fresco's entry point (Fresco's pipeline needs libimagepipeline.so, which the JVM
 * host cannot load). initialize sets the folder of the file cache; only what the app calls.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.io.File;

public class Fresco {

    private static ImagePipelineFactory factory;

    public static void initialize(Context context) {
        factory = new ImagePipelineFactory(new File(context.getCacheDir(), "image_cache"));
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        if (factory == null) throw new IllegalStateException("Fresco was not initialized");
        return factory;
    }

    public static ImagePipeline getImagePipeline() {
        return getImagePipelineFactory().getImagePipeline();
    }
}
