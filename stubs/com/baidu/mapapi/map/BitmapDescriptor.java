/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): a marker image, read from its resource when drawn. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
    private final int mResId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    /** The image, or null when the resource is not a bitmap. */
    Bitmap getBitmap(Context context) {
        if (mBitmap == null) mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
        return mBitmap;
    }
}
