/*
 * Encodes bitmaps to bytes or files: byte arrays are always PNG, while files are PNG or JPEG
 * depending on a suffix that getPicSuffixFromFileName can supply.
 */
package cn.com.peltevel.fiberhome.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** "png", "gif", "webp" or "jpg" from a file name. */
    public static String getPicSuffixFromFileName(String filename) {
        // A null name becomes "", and lower-casing lets ".PNG" match; anything unrecognised, such
        // as "a.bmp", gives "jpg".
        String lower = filename == null ? "" : filename.toLowerCase();
        if (lower.endsWith(".png")) {
            return "png";
        } else if (lower.endsWith(".gif")) {
            return "gif";
        } else if (lower.endsWith(".webp")) {
            return "webp";
        }
        return "jpg";
    }

    /** Writes the bitmap to path as PNG for a "png" suffix, otherwise as JPEG. */
    public static boolean saveImage(Bitmap bitmap, String path, String suffix) {
        // Only "png" (in any case) gives PNG; "gif" and "webp" are saved as JPEG.
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return write(bitmap, path, format);
    }

    public static boolean saveImage_jpeg(Bitmap bitmap, String path) {
        return write(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Missing parent folders are made first.
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 applies to JPEG only; any exception returns false.
            boolean ok = bitmap.compress(format, 90, out);
            out.close();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
