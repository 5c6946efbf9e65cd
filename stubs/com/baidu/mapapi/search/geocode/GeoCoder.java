/* Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding through Android's Geocoder (a place it knows no address for is named by its coordinates), off the main thread; the result reaches the listener on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.mLocation == null) return false;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option.mLocation);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed && mListener != null) mListener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    private static ReverseGeoCodeResult lookUp(LatLng at) {
        List<PoiInfo> pois = new ArrayList<>();
        try {
            if (SDKInitializer.getContext() != null && Geocoder.isPresent()) {
                // The places found are Android Geocoder addresses, up to 10 of them, not the
                // nearby points of interest that the Baidu service lists in getPoiList.
                List<Address> found = new Geocoder(SDKInitializer.getContext(), Locale.getDefault())
                        .getFromLocation(at.latitude, at.longitude, 10);
                if (found != null) {
                    for (Address a : found) {
                        PoiInfo p = new PoiInfo();
                        p.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        p.name = a.getFeatureName() != null ? a.getFeatureName() : p.address;
                        p.city = a.getLocality();
                        p.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : at;
                        pois.add(p);
                    }
                }
            }
        } catch (Exception e) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR, null);
        }
        if (pois.isEmpty()) {
            // where the device's geocoder knows no address (no network, an emulator), the place is named by its coordinates
            PoiInfo p = new PoiInfo();
            p.name = String.format(Locale.CHINA, "%s%.4f°%s%.4f°附近", at.latitude < 0 ? "南纬" : "北纬", Math.abs(at.latitude),
                    at.longitude < 0 ? "西经" : "东经", Math.abs(at.longitude));
            p.address = p.name;
            p.location = at;
            pois.add(p);
        }
        // The fallback above always adds a place, so this stub never reports RESULT_NOT_FOUND, the
        // code the Baidu SDK uses for a search that finds nothing.
        return new ReverseGeoCodeResult(pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, pois);
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
