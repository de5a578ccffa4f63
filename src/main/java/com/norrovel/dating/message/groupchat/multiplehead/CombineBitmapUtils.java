package com.norrovel.dating.message.groupchat.multiplehead;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

/**
 * Combines member avatars into one group head image.
 */
public class CombineBitmapUtils {

    /** The first nine bitmaps in a square grid, clipped to a circle of the given size. */
    public static Bitmap createGroupBitCircle(List<Bitmap> bitmaps, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path circle = new Path();
        circle.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        int count = Math.min(bitmaps.size(), 9);
        int columns = (int) Math.ceil(Math.sqrt(count));
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) continue;
            int rows = (count + columns - 1) / columns;
            int left = i % columns * width / columns, top = i / columns * height / rows;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width / columns, top + height / rows), null);
        }
        return result;
    }
}
