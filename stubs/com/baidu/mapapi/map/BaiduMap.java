/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map's state (centre, zoom, markers, the user's position), drawn by its MapView. No map tiles here. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    LatLng mCenter;
    float mZoom = 12;
    final List<OverlayOptions> mOverlays = new ArrayList<>();
    boolean mMyLocationEnabled;
    MyLocationData mMyLocation;
    MyLocationConfiguration mMyLocationConfig;
    MapView mView;

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) mCenter = update.target;
        if (update.zoom > 0) mZoom = update.zoom;
        changed();
    }

    /** Moves at once: there is no animation here. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        if (mCenter == null) mCenter = options.anchorPoint();
        changed();
    }

    public void clear() {
        mOverlays.clear();
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        changed();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocation = data;
        changed();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        mMyLocationConfig = config;
        changed();
    }

    private void changed() {
        if (mView != null) mView.postInvalidate();
    }
}
