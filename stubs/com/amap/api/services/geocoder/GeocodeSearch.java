/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding through Android's Geocoder (a place it knows no address for is named by its coordinates), off the main thread; the listener hears on the main thread with code 1000 (found or not) or 1900 (lookup failed). */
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
                // The library gives an empty place list in this case instead of a made-up one.
                if (code == 1000 && pois.isEmpty()) {
                    // where the device's geocoder knows no address (no network, an emulator), the place is named by its coordinates
                    LatLonPoint p = query.point;
                    String name = String.format(Locale.CHINA, "%s%.4f°%s%.4f°附近", p.getLatitude() < 0 ? "南纬" : "北纬",
                            Math.abs(p.getLatitude()), p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude()));
                    pois.add(new PoiItem(name, name, p, null, null));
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
