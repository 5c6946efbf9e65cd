/*
 * Bitmap helpers: reading an image's size without decoding its pixels, decoding a downsampled
 * copy, reading the EXIF rotation, and drawing rounded or circular copies. roundedImage
 * center-crops to a square and reuses roundedCornerImage with half the side as the radius.
 */
package cn.com.peltevel.fiberhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

public class ImageUtils {

    /** {width, height} of an image file, read from its header. */
    public static int[] getImageWidthAndHeight(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decode: no pixels are allocated, and decodeFile returns null while filling
        // only outWidth and outHeight.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /** The file decoded at most 480x800. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // Doubles the sample until both sides fit: a 1920x1080 image tries 1 and 2, stops at 4
        // (480 is not above 480) and decodes at 480x270.
        while (o.outWidth / sample > 480 || o.outHeight / sample > 800) {
            sample *= 2;
        }
        // Reset, or the second decode would return only the bounds again.
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The rotation in degrees written in the file's EXIF data, 0 when none. */
    public static int readRotateDegree(String path) {
        try {
            // A missing tag reads as normal, so it gives 0; mirrored or transposed orientations
            // and an unreadable file also give 0.
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap roundedCornerImage(Bitmap src, float radius) {
        // ARGB_8888 keeps the corners outside the rounded rectangle transparent.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /** The bitmap cut to a circle of its shorter side. */
    public static Bitmap roundedImage(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        // Centered square crop: a 300x200 source gives size 200 starting at x 50, y 0, and a
        // radius of 100 turns the rounded rectangle into a circle.
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        return roundedCornerImage(square, size / 2f);
    }
}
