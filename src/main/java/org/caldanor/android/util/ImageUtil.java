/*
 * Two bitmap helpers: a filtered rescale to an exact size, and a copy with rounded corners.
 */
package org.caldanor.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class ImageUtil {
    /**
     * Scales the bitmap to width x height pixels.
     */
    public static Bitmap PicZoom(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Copies the bitmap with its corners rounded to the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // An ARGB_8888 bitmap starts fully transparent, which the rounded corners rely on.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // This must come after the mask is drawn. SRC_IN keeps source pixels only where the
        // rounded rectangle was drawn, so for a 100 x 100 image with pixels 10, each corner
        // outside a radius-10 arc stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
