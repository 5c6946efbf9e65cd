package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera capture and crop. Request codes: 22 camera, 33 crop (as PersonalInfoActivity reads them).
 */
public class GetImage {

    public static final int REQUEST_CAMERA = 22;
    public static final int REQUEST_CROP = 33;

    /** Takes a picture into external storage under fileName. */
    public static void getImageFromCamera(Activity activity, String fileName) {
        getImageFromCamera2(fileName, activity);
    }

    public static void getImageFromCamera2(String fileName, Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Asks the system cropper for a 300x300 square of the picture. */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The cropped result: {bitmap, its JPEG bytes}, or null when there is none. */
    public static Object[] setPicToView(Context context, Intent data) {
        Bundle extras = data.getExtras();
        Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (photo == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return new Object[]{photo, out.toByteArray()};
    }
}
