/*
 * Encodes text into a 400x400 black-and-white QR bitmap, and reads barcode text from a bitmap
 * through decode, which both the file-path and the URL entry points feed. parseImage loads the
 * image with Glide inside an AsyncRunnable's run; the text that run returns is passed to
 * postForeground and then to the callback.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes with ZXing: making one, and reading one from an image file or address.
 */
public class QRUtils {

    public interface IParseCallback {
        /**
         * Receives "" when no code is found or the image fails to load.
         */
        void callbak(String result);
    }

    private static final int QR_SIZE = 400;

    public static Bitmap createQRImage(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Any failure, including empty content, makes the method return null.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // The layout is row-major: x 5, y 2 lands at index 2 * 400 + 5 = 805.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text in a QR code image file, or "" when none is found. */
    public static String parseQRcode(String path) {
        return decode(BitmapFactory.decodeFile(path));
    }

    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // A stride of w copies the whole bitmap row by row.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // Without hints, MultiFormatReader tries every supported format, so text from a
            // barcode other than a QR code can be returned; when nothing is found it throws, which
            // gives "".
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /** Loads the image (address or file) off the main thread and reports its QR text ("" if none). */
    public static void parseImage(final Context context, final String url, final IParseCallback callback) {
        BGTaskExecutors.executors().post(new AsyncRunnable<String>() {
            @Override
            public String run() {
                try {
                    // get() waits until the bitmap has loaded; any load or decode failure gives
                    // "".
                    return decode(Glide.with(context.getApplicationContext()).load(url).asBitmap().into(-1, -1).get());
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public void postForeground(String result) {
                // A null callback means the result is dropped.
                if (callback != null) {
                    callback.callbak(result);
                }
            }
        });
    }
}
