package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.DrawableRes;
import android.util.Log;

import java.io.File;

public class VolleyImageUtil {
    private static final String TAG = "VolleyImageUtil";

    public interface Listener {
        public void onLoadCompleted(Bitmap bitmap);
    }

    /**
     * Decodes on a new background thread and delivers the result, which may be null, on the
     * activity's UI thread. The activity is held until decoding ends, and the work runs even when
     * listener is null.
     */
    public static void asyncGetScaledBitmap(final Activity context, final String filePath, final int maxWidth, final int maxHeight,
                                            final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = getScaledBitmap(filePath, maxWidth, maxHeight);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadCompleted(result);
                        }

                    }
                });
            }
        }).start();

    }

    public static void asyncGetScaledBitmap(final Activity context, final File file, final int maxWidth, final int maxHeight,
                                            final Listener listener) {
        // file must not be null; its absolute path is what gets decoded.
        asyncGetScaledBitmap(context, file.getAbsolutePath(), maxWidth, maxHeight, listener);

    }

    public static void asyncGetScaledBitmap(final Activity context, final @DrawableRes int imageResId, final int maxWidth, final int maxHeight,
                                            final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = getScaledBitmap(context, imageResId, maxWidth, maxHeight);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadCompleted(result);
                        }

                    }
                });

            }
        }).start();

    }

    public static Bitmap getScaledBitmap(File file, int maxWidth, int maxHeight) {
        return getScaledBitmap(file.getAbsolutePath(), maxWidth, maxHeight);
    }

    /**
     * Works in two passes. The first reads only the image bounds. The second decodes with a
     * power-of-two sample size, and a final exact scale trims what sampling left over. E.g.
     * 4000x3000 with max 800x800 -> desired 800x600, sample size 4 -> decoded 1000x750 -> scaled
     * to 800x600. Returns null when the file cannot be decoded.
     */
    public static Bitmap getScaledBitmap(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);

        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        // Then compute the dimensions we would ideally like to decode to.
        int desiredWidth = getResizedDimension(maxWidth, maxHeight,
                actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth,
                actualHeight, actualWidth);

        // Decode to the nearest power of two scaling factor.
        decodeOptions.inJustDecodeBounds = false;

        decodeOptions.inSampleSize =
                findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

        // inJustDecodeBounds was switched back to false above. With it still true, this call would
        // return no pixels.
        Bitmap tempBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                tempBitmap.getHeight() > desiredHeight)) {
            // The sizes differ here, so a new bitmap is created and the sampled one can be
            // recycled. Callers only ever get the returned bitmap.
            Bitmap bm = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
                    desiredHeight, true);
            tempBitmap.recycle();
            tempBitmap = bm;
        }

        return tempBitmap;
    }

    /**
     * Same steps as the file variant, reading from a drawable resource instead.
     */
    public static Bitmap getScaledBitmap(Context context, @DrawableRes int imageResId, int maxWidth, int maxHeight) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), imageResId, decodeOptions);

        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        // Then compute the dimensions we would ideally like to decode to.
        int desiredWidth = getResizedDimension(maxWidth, maxHeight,
                actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth,
                actualHeight, actualWidth);

        // Decode to the nearest power of two scaling factor.
        decodeOptions.inJustDecodeBounds = false;

        decodeOptions.inSampleSize =
                findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), imageResId, decodeOptions);

        if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                tempBitmap.getHeight() > desiredHeight)) {
            Bitmap bm = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
                    desiredHeight, true);
            tempBitmap.recycle();
            tempBitmap = bm;
        }

        return tempBitmap;
    }


    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap
     * that will not result in the scaling past the desired dimensions.
     *
     * @param actualWidth  Actual width of the bitmap
     * @param actualHeight Actual height of the bitmap
     * @param desiredWidth Desired width of the bitmap
     * @param desiredHeight Desired height of the bitmap
     */
    private static int findBestSampleSize(
            int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        // Uses the smaller ratio so that neither side is sampled below its desired size. E.g.
        // 4000x3000 to 800x600: ratio 5 -> 4. 1000x1000 to 300x100: ratio 3.33 -> 2. Any ratio
        // below 2 -> 1.
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     *
     * @param maxPrimary Maximum size of the primary dimension (i.e. width for
     *        max width), or zero to maintain aspect ratio with secondary
     *        dimension
     * @param maxSecondary Maximum size of the secondary dimension, or zero to
     *        maintain aspect ratio with primary dimension
     * @param actualPrimary Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
                                           int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            // E.g. width with only maxHeight 600 on a 4000x3000 image: 600 / 3000 = 0.2, and 4000
            // * 0.2 = 800.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        // With no secondary limit the primary limit is returned as is, even when it exceeds the
        // actual size.
        if (maxSecondary == 0) {
            return maxPrimary;
        }

        // E.g. the width of 4000x3000 into 800x800: 800 * 0.75 = 600 fits, so the width stays 800.
        // For the height the ratio is 4000/3000, and 800 * 1.33 > 800, so it becomes 800 / 1.33 =
        // 600.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;

        // If the resized secondary dimension is too large, shrink to the maximum allowed.
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }



    /**
     * Like getScaledBitmap, but the scale and the rotation from ImageUtils.readRotateDegree go
     * into one Matrix and one createBitmap call. The scale is applied before the rotation, so the
     * desired sizes refer to the unrotated image. At 90 or 270 degrees the result's width and
     * height are swapped.
     */
    public static Bitmap getScaledBitmapAjustRotate(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);

        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize =
                findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

        Bitmap tempBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
        if (tempBitmap == null) {
            return null;
        }
        boolean isNeedRecreate = false;
        Matrix m = new Matrix();
        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight) {
            // Separate x and y factors make the scaled result exactly desiredWidth x desiredHeight
            // before rotation.
            float sx = (float)desiredWidth / tempBitmap.getWidth();
            float sy = (float)desiredHeight / tempBitmap.getHeight();
            m.setScale(sx, sy);
            isNeedRecreate = true;
        }

        int degree = ImageUtils.readRotateDegree(filePath);
        Log.d(TAG, "rotate degree:" + degree);
        if (degree != 0) {
            m.postRotate(degree);
            isNeedRecreate = true;
        }
        // Without scaling or rotation the decoded bitmap is returned unchanged. Otherwise the
        // decoded one is recycled after the copy is made.
        if (isNeedRecreate) {
            Bitmap bt = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, true);
            tempBitmap.recycle();
            tempBitmap = bt;
        }

        return tempBitmap;

    }


    // Returns the rotated bitmap, or null when no rotation is needed.
    public static Bitmap getBitmapAjustRotate(String filePath) {
        // Decodes at full resolution without sampling, so memory use follows the image's pixel
        // count.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;

        Bitmap tempBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
        if (tempBitmap == null) {
            return null;
        }
        boolean isNeedRecreate = false;
        Matrix m = new Matrix();

        int degree = ImageUtils.readRotateDegree(filePath);
        Log.d(TAG, "rotate degree:" + degree);
        if (degree != 0) {
            m.postRotate(degree);
            isNeedRecreate = true;
        }
        Bitmap bt = null;
        if (isNeedRecreate) {
            bt = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, true);
            tempBitmap.recycle();
        }

        return bt;

    }

    /**
     * Full-resolution decode; returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String filePath) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }


}
