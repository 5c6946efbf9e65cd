/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding through Android's Geocoder, off the main thread; the listener hears on the main thread with code 1000 (found or not) or 1900 (lookup failed). */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context mContext;
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiItem> pois = new ArrayList<>();
                int code = 1000;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> found = new Geocoder(mContext, Locale.getDefault())
                                .getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 10);
                        if (found != null) {
                            for (Address a : found) {
                                String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                                LatLonPoint p = a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : query.point;
                                pois.add(new PoiItem(a.getFeatureName() != null ? a.getFeatureName() : line, line, p, a.getAdminArea(), a.getLocality()));
                            }
                        }
                    }
                } catch (Exception e) {
                    code = 1900;
                }
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(pois)), rCode);
                    }
                });
            }
        }, "GeocodeSearch").start();
    }
}
