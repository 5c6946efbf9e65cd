/* Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): locates through Android's LocationManager (its last known fix, then updates) and Geocoder for the address; the listener hears on the main thread. The Baidu stand-in reports a fix as it is, in Baidu's BD-09 (as the sign places are kept); this one reports the same place in AMap's GCJ-02. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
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

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) report(last);
            boolean any = false;
            if (last == null || !mOption.onceLocation) {
                for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    boolean wanted = p.equals(LocationManager.GPS_PROVIDER)
                            ? mOption.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                            : mOption.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                    if (wanted && lm.isProviderEnabled(p)) {
                        lm.requestLocationUpdates(p, mOption.interval, 0, mUpdates, Looper.getMainLooper());
                        any = true;
                    }
                }
            }
            if (last == null && !any) fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider is enabled");
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
    }

    public void stopLocation() {
        mStarted = false;
        try {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
        } catch (SecurityException ignored) {
            // nothing was registered without the permission
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void report(final Location l) {
        if (mOption.onceLocation) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdates);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AMapLocation a = new AMapLocation(l);
                if (!mOption.mockEnable && l.isFromMockProvider()) {
                    // A refused mock fix gets code 13 (not enough satellites) here, while the
                    // library has a code of its own for simulated locations.
                    a.errorCode = AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES;
                    a.errorInfo = "mock location refused";
                } else if (mOption.needAddress) {
                    fillAddress(a);
                }
                toGcj02(a);
                deliver(a);
            }
        }, "AMapLocationClient").start();
    }

    private void fillAddress(AMapLocation a) {
        try {
            if (!Geocoder.isPresent()) return;
            List<Address> found = new Geocoder(mContext, Locale.getDefault()).getFromLocation(a.getLatitude(), a.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address ad = found.get(0);
            a.address = ad.getMaxAddressLineIndex() >= 0 ? ad.getAddressLine(0) : null;
            a.poiName = ad.getFeatureName();
            a.province = ad.getAdminArea();
            a.city = ad.getLocality();
            a.country = ad.getCountryName();
        } catch (Exception e) {
            android.util.Log.w("AMapLocationClient", "no address for the fix", e);
        }
    }

    /** BD-09 to GCJ-02, the inverse of the Baidu CoordinateConverter's COMMON conversion. */
    private static void toGcj02(AMapLocation a) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = a.getLongitude() - 0.0065, y = a.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        a.setLongitude(z * Math.cos(theta));
        a.setLatitude(z * Math.sin(theta));
    }

    private void fail(int code, String info) {
        AMapLocation a = new AMapLocation("amap");
        a.errorCode = code;
        a.errorInfo = info;
        deliver(a);
    }

    private void deliver(final AMapLocation a) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted && mListener != null) mListener.onLocationChanged(a);
            }
        });
    }
}
