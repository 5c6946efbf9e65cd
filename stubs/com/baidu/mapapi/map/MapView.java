/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): draws its BaiduMap plainly (a grid, the markers and the user's position placed by Web Mercator around the centre). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mPaused;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new BaiduMap());
    }

    MapView(Context context, AttributeSet attrs, BaiduMap map) {
        super(context, attrs);
        mMap = map;
        map.mView = this;
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
        invalidate();
    }

    public void onDestroy() {
        mMap.mView = null;
    }

    /** Pixel offset of p from the centre at the map's zoom (256-pixel world at zoom 0). */
    private float[] toScreen(LatLng p) {
        double scale = 256 * Math.pow(2, mMap.mZoom) * getResources().getDisplayMetrics().density / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (mMap.mCenter == null) return new float[]{cx, cy};
        double dx = (p.longitude - mMap.mCenter.longitude) / 360.0 * scale;
        double dy = (mercY(mMap.mCenter.latitude) - mercY(p.latitude)) / (2 * Math.PI) * scale;
        return new float[]{(float) (cx + dx), (float) (cy + dy)};
    }

    private static double mercY(double lat) {
        double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
        return Math.log(Math.tan(Math.PI / 4 + r / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF0, 0xED, 0xE5));
        mPaint.setColor(Color.rgb(0xD8, 0xD4, 0xC8));
        float step = 48 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), mPaint);
        for (float y = 0; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, mPaint);
        if (mPaused) return;
        for (OverlayOptions o : mMap.mOverlays) {
            // This stub skips a marker that has no position and draws one without an icon as a red
            // dot, while the Baidu SDK throws when a marker lacks either.
            if (!(o instanceof MarkerOptions) || ((MarkerOptions) o).mPosition == null) continue;
            MarkerOptions m = (MarkerOptions) o;
            float[] xy = toScreen(m.mPosition);
            Bitmap b = m.mIcon == null ? null : m.mIcon.getBitmap(getContext());
            if (b != null) {
                canvas.drawBitmap(b, xy[0] - b.getWidth() / 2f, xy[1] - b.getHeight(), null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(xy[0], xy[1], 10, mPaint);
            }
        }
        MyLocationData me = mMap.mMyLocation;
        if (mMap.mMyLocationEnabled && me != null) {
            float[] xy = toScreen(new LatLng(me.latitude, me.longitude));
            MyLocationConfiguration c = mMap.mMyLocationConfig;
            Bitmap b = c == null || c.customMarker == null ? null : c.customMarker.getBitmap(getContext());
            if (b != null) {
                canvas.drawBitmap(b, xy[0] - b.getWidth() / 2f, xy[1] - b.getHeight() / 2f, null);
            } else {
                mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawCircle(xy[0], xy[1], 8 * getResources().getDisplayMetrics().density, mPaint);
            }
        }
    }
}
