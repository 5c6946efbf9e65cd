/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions): a marker at a point, with an icon. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    @Override
    LatLng anchorPoint() {
        return mPosition;
    }
}
