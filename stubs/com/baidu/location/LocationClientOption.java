/* Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): how LocationClient locates. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02", prodName;
    int scanSpan;
    boolean needAddress, openGps, locationNotify, ignoreKillProcess, needLocationDescribe, needPoiList;

    /** Battery_Saving uses the network provider only, Device_Sensors GPS only. */
    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Kept; fixes are reported in the device's coordinates. */
    public void setCoorType(String type) {
        coorType = type;
    }

    /** Milliseconds between reports; under 1000 means one report. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setProdName(String name) {
        prodName = name;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }
}
