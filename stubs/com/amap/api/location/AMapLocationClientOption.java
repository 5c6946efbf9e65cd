/* Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): how AMapLocationClient locates. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    public enum AMapLocationProtocol {HTTP, HTTPS}

    static AMapLocationProtocol sProtocol = AMapLocationProtocol.HTTP;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true, onceLocation, wifiActiveScan, mockEnable;
    long interval = 2000;

    /** Kept; no location server is asked here. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        sProtocol = protocol;
    }

    /** Battery_Saving uses the network provider only, Device_Sensors GPS only. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        wifiActiveScan = scan;
        return this;
    }

    /** With false, fixes marked as mock locations are refused. */
    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    public AMapLocationClientOption setInterval(long ms) {
        interval = ms;
        return this;
    }
}
