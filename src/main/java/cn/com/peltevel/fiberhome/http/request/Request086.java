package cn.com.peltevel.fiberhome.http.request;

/**
 * Location report request with address parts, coordinates, device IMEI, user and group ids and a
 * token; msgId is set by the caller.
 */
public class Request086 extends Request {
    public String msgId;
    public String province;
    public String city;
    public String country;
    public String position;
    /**
     * Left unset, both coordinates stay 0.0.
     */
    public double latitude;
    public double longitude;
    public String imei;
    public String userId;
    public String userName;
    public String groupId;
    public String token;
}
