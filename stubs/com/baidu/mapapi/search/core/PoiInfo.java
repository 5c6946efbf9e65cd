/* Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.PoiInfo): a place: name, address, city and point. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
