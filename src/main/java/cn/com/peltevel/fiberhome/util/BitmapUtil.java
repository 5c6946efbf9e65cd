package cn.com.peltevel.fiberhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.http.ResServer;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /** Largest side a bitmap may have to be drawn by a hardware canvas. */
    private static final int MAX_SIDE = 4096;

    /** Re-encodes image bytes as JPEG, lowering the quality until they fit in maxKb. */
    public static byte[] compressBase64Img(byte[] data, int maxKb) {
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bm == null) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** count copies of the bitmap side by side. */
    public static Bitmap createRepeater(int count, Bitmap src) {
        if (count <= 0) {
            return Bitmap.createBitmap(1, Math.max(1, src.getHeight()), Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth() * count, src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(src, src.getWidth() * i, 0, null);
        }
        return bitmap;
    }

    /** The absolute address of an image path; null for none. */
    public static String getBitmapUrl(String path) {
        return path == null ? null : ResServer.getAbsResUrl(path);
    }

    /** The video size fitted inside the screen, keeping its aspect ratio. */
    public static YqSize getDisplaySize(int screenW, int screenH, int videoW, int videoH) {
        if (videoW <= 0 || videoH <= 0) {
            return new YqSize(screenW, screenH);
        }
        float r = Math.min(screenW * 1f / videoW, screenH * 1f / videoH);
        return new YqSize((int) (videoW * r), (int) (videoH * r));
    }

    /** A bitmap scaled down so that neither side exceeds what a canvas can draw. */
    public static Bitmap getMaxSupportedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= MAX_SIDE && h <= MAX_SIDE) {
            return bitmap;
        }
        float r = Math.min(MAX_SIDE * 1f / w, MAX_SIDE * 1f / h);
        return Bitmap.createScaledBitmap(bitmap, (int) (w * r), (int) (h * r), true);
    }

    /** The file decoded to about w x h, turned upright by its EXIF rotation. */
    public static Bitmap getScaleImageAdjustRotate(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        if (bm == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.postRotate(ImageUtils.readRotateDegree(path));
        float s = Math.min(w * 1f / bm.getWidth(), h * 1f / bm.getHeight());
        m.postScale(s, s);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    /** A video thumbnail size, as a chat shows the cover: the longer side 200 dp, the other scaled alike. */
    public static YqSize getThumSize(int w, int h) {
        int side = BaseUtils.dip(200);
        if (w <= 0 || h <= 0) {
            return new YqSize(side, side * 3 / 4);
        }
        if (w >= h) {
            return new YqSize(side, h * side / w);
        }
        return new YqSize(w * side / h, side);
    }
}
