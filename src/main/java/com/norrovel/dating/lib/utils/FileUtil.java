package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.net.Uri;

import com.norrovel.dating.lib.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app makes: temporary captures, and local copies of picked content.
 */
public class FileUtil {

    public enum FileType {
        IMG
    }

    /** A new file in the app's cache, or null when none can be made. */
    public static File getTempFile(FileType type) {
        File dir = new File(App.getInstance().getCacheDir(), "temp");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        return new File(dir, type.name() + "_" + System.currentTimeMillis() + ".jpg");
    }

    /** The path of a file URI; content is copied to a temporary file first. Null when unreadable. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = getTempFile(FileType.IMG);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
