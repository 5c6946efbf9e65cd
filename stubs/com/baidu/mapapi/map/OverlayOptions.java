/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): something to put on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {
    abstract LatLng anchorPoint();
}
