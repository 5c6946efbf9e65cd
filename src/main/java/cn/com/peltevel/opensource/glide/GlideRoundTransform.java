/*
 * Paints the whole source, unscaled, through a clamped bitmap shader as a rounded rectangle of the
 * same size. The target bitmap comes from Glide's pool when one is available. The corner radius is
 * fixed in the constructor from the system display density, and outWidth and outHeight are not
 * used.
 */
package cn.com.peltevel.opensource.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation: rounds the image's corners by a radius given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    public GlideRoundTransform(Context context) {
        // Defaults to a 4 dp radius.
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Converts dp to pixels: 4 dp at density 3 gives 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the cache key, so transforms with different radii are
        // cached separately, e.g. the class name followed by 12.
        return getClass().getName() + Math.round(radius);
    }
}
