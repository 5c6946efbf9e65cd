/*
 * Plain holder for a position fix with accuracy, address parts and related ids; the constructor
 * sets only the coordinates.
 */
package cn.com.peltevel.fiberhome.im.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public double lat;
    public double lon;
    public float accuracy;
    public String address;
    public String province;
    public String city;
    public String country;
    public long signRespId;
    public int type;

    public String ajustAddress;
    public String ajustAddressDes;
    public String oriAddress;
    public String oriAddressDes;

    public LocationInfo(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
