/* Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): locates through Android's LocationManager (its last known fix, then updates) and Geocoder for the address; listeners hear on the main thread. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = providers(lm);
            Location last = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) report(last);
            if (providers.isEmpty()) {
                if (last == null) fail(BDLocation.TypeCriteriaException);
            } else if (last == null || mOption.scanSpan >= 1000) {
                for (String p : providers) {
                    lm.requestLocationUpdates(p, Math.max(1000, mOption.scanSpan), 0, mUpdates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            fail(BDLocation.TypeCriteriaException);
        }
    }

    private List<String> providers(LocationManager lm) {
        List<String> out = new ArrayList<>();
        boolean gps = mOption.openGps && mOption.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        boolean net = mOption.locationMode != LocationClientOption.LocationMode.Device_Sensors;
        if (gps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) out.add(LocationManager.GPS_PROVIDER);
        if (net && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) out.add(LocationManager.NETWORK_PROVIDER);
        return out;
    }

    public void stop() {
        mStarted = false;
        try {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
        } catch (SecurityException ignored) {
            // nothing was registered without the permission
        }
    }

    private void report(final Location l) {
        if (mOption.scanSpan < 1000) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation b = new BDLocation();
                // The option's coordinate type is not applied: the fix keeps Android's
                // coordinates, where the library converts to the requested type, gcj02 by default.
                b.latitude = l.getLatitude();
                b.longitude = l.getLongitude();
                b.radius = l.getAccuracy();
                b.locType = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                if (mOption.needAddress || mOption.needPoiList) fillAddress(b);
                deliver(b);
            }
        }, "LocationClient").start();
    }

    private void fillAddress(BDLocation b) {
        try {
            if (!Geocoder.isPresent()) return;
            List<Address> found = new Geocoder(mContext, Locale.getDefault()).getFromLocation(b.latitude, b.longitude, 5);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            b.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            b.province = a.getAdminArea();
            b.city = a.getLocality();
            b.country = a.getCountryName();
            if (mOption.needPoiList) {
                // Only feature names are kept, so each Poi here has just a name, while the
                // library's Poi also carries an id and a rank.
                for (Address p : found) if (p.getFeatureName() != null) b.poiList.add(new Poi(p.getFeatureName()));
            }
        } catch (Exception e) {
            android.util.Log.w("LocationClient", "no address for the fix", e);
        }
    }

    private void fail(int type) {
        BDLocation b = new BDLocation();
        b.locType = type;
        deliver(b);
    }

    private void deliver(final BDLocation b) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) return;
                for (BDLocationListener l : mListeners) l.onReceiveLocation(b);
            }
        });
    }
}
