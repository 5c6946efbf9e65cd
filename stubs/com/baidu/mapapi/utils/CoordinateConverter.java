/* Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.CoordinateConverter): converts a "COMMON" (GCJ-02) point to Baidu's BD-09 coordinates. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    /**
     * Only COMMON exists in this stub, while the Baidu SDK's CoordType also offers GPS and other
     * sources.
     */
    public enum CoordType {COMMON}

    private LatLng mSource;
    private CoordType mFrom = CoordType.COMMON;

    public CoordinateConverter coord(LatLng source) {
        mSource = source;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        mFrom = type;
        return this;
    }

    public LatLng convert() {
        if (mSource == null || mFrom != CoordType.COMMON) return null;
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = mSource.longitude, y = mSource.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
