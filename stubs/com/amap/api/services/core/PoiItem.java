/* Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem): a place: title, address (snippet), point, province and city. */
package com.amap.api.services.core;

public class PoiItem {
    private final String title, snippet, provinceName, cityName;
    private final LatLonPoint point;

    /**
     * The library's constructor instead takes an id, the point, the title and the snippet; this
     * one has no id.
     */
    public PoiItem(String title, String snippet, LatLonPoint point, String provinceName, String cityName) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.provinceName = provinceName;
        this.cityName = cityName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}
