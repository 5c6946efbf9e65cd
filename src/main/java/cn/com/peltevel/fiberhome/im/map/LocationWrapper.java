/*
 * Resolves the device's current position to a sign-in address and hands it to a RequestCallback.
 * The constructor sets up a single-shot Baidu client and loads saved custom places from
 * preferences. requestLocation starts the Baidu fix, and BaiduLocationListener then tries the
 * saved places, then the POI list, then reverse geocoding through GeocodeHelper. getGeoWithGaode
 * runs the same chain through AMap: it converts AMap coordinates to Baidu ones, matches on a
 * background executor and delivers in postForeground. Each attempt also reports a TCAgent event,
 * and destroy nulls the callback so late results are dropped.
 */
package cn.com.peltevel.fiberhome.im.map;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.im.bean.LocationInfo;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位器包装
 */
public class LocationWrapper
{
    private static final String TAG = "LocationWrapper";

    /**
     * Stored in LocationInfo.type so the receiver can tell which SDK, or which geocode path,
     * produced the result.
     */
    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_GAODE = 2;

    private LocationClient mBDLocationClient;
    private BaiduLocationListener mBDLocationListener;
    public AMapLocationClient mGDLocationClient = null;//声明AMapLocationClient类对象
    public AMapLocationListener mGDLocationListener = null;//声明定位回调监听器
    /**
     * Custom sign-in places parsed once from the "sign_address_list" preference; stays null when
     * that preference is empty, and matchMapAdress then matches nothing.
     */
    private List<ResultMap.MapAddress> mapAddresses;

    /**
     * Set to null by destroy; every delivery path checks it before calling, so results that arrive
     * after destroy are discarded.
     */
    private RequestCallback locationCallback;

    private Context appContext;

    /**
     * Rejects a null callback before creating anything; the Baidu client is configured here but
     * does not run until requestLocation.
     */
    public LocationWrapper(RequestCallback callback) throws IllegalArgumentException
    {
        if (callback == null)
        {
            throw new IllegalArgumentException();
        }

        locationCallback = callback;
        appContext = MyApplication.getContext();
        initBaiduLocation();
        initMapAddress();
    }

    private void initMapAddress()
    {
        // Loads only when no list is held yet, so repeat calls keep the first parsed list.
        if (mapAddresses == null)
        {
            String addressJson = PreferenceUtils.getPrefString(appContext, "sign_address_list", "");
            if (!TextUtils.isEmpty(addressJson))
            {
                // The anonymous TypeToken subclass carries the generic List<MapAddress> type so
                // Gson builds MapAddress elements rather than plain maps.
                mapAddresses = GsonUtils.fromJson(addressJson, new TypeToken<List<ResultMap.MapAddress>>()
                {
                }.getType());
            }
        }
    }

    private void initBaiduLocation()
    {
        mBDLocationClient = new LocationClient(appContext);
        mBDLocationListener = new BaiduLocationListener();
        mBDLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Because each start yields one report, requestLocation must be called again for every new
        // fix; onReceiveLocation also stops the client itself.
        option.setScanSpan(0);//仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setProdName(MyApplication.getContext().getPackageName()); //产品线名称
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时输出GPS结果
        option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        mBDLocationClient.setLocOption(option);
    }

    /**
     * 请求定位
     */
    public void requestLocation()
    {
        // The single result arrives in BaiduLocationListener.onReceiveLocation, which stops the
        // client again.
        mBDLocationClient.start();
    }

    public void stopLocation()
    {
        if (mBDLocationClient != null)
        {
            mBDLocationClient.stop();
        }
    }

    /**
     * 释放
     */
    public void destroy()
    {
        // Cleared first so that any in-flight Baidu, AMap or geocode result ends without calling
        // back, since each checks the field for null.
        locationCallback = null;
        if (mBDLocationListener != null && mBDLocationClient != null)
        {
            // Only the listener is detached here; stopping the Baidu client is left to
            // stopLocation.
            mBDLocationClient.unRegisterLocationListener(mBDLocationListener);
        }
        if (mGDLocationClient != null)
        {
            // The AMap client exists only once getGeoWithGaode has been called.
            mGDLocationClient.onDestroy();
        }
    }

    /**
     * Returns the address of the first saved place, in list order, whose radius covers the point,
     * or null when none does or no list was loaded. The distance in metres is truncated to an int
     * before comparing, so 100.9 m becomes 100 and still matches a radius of 100.
     */
    private String matchMapAdress(double lat, double lng)
    {
        String s = null;
        if (mapAddresses != null)
        {
            for (ResultMap.MapAddress map : mapAddresses)
            {
                // A radius of 0 skips the entry instead of matching only the exact point.
                if (map.radius == 0)
                {
                    continue;
                }
                int dis = (int) DistanceUtil.getDistance(new LatLng(map.longitude, map.latitude), new LatLng(lat, lng));
                if (dis <= map.radius)
                {
                    return map.address;
                }
            }
        }
        return s;
    }

    /**
     * Prefers the first POI whose name contains the R.string.fiberhome text, then the first POI,
     * then the location's address string when no POI came back or the chosen name is empty. The
     * result can still be null or empty, which the caller checks.
     */
    private String getBDLocationAdress(BDLocation location)
    {
        String addr = null;
        List<Poi> list = location.getPoiList();
        if (list != null && list.size() > 0)
        {
            for (Poi poi : list)
            {
                if (poi.getName().contains(appContext.getString(R.string.fiberhome)))
                {
                    addr = poi.getName();
                    break;
                }
            }
            if (addr == null)
            {
                addr = list.get(0).getName();
            }
        }
        if (TextUtils.isEmpty(addr))
        {
            addr = location.getAddrStr();
        }
        return addr;
    }

    /**
     * 通过高德定位获取地址
     */
    public void getGeoWithGaode()
    {
        if (mGDLocationClient == null)
        {
            initGDLocation();
        }

        mGDLocationClient.startLocation();
    }

    private void initGDLocation()
    {
        mGDLocationClient = new AMapLocationClient(appContext);
        mGDLocationListener = new GDMapLocationListener();
        //设置定位回调监听
        mGDLocationClient.setLocationListener(mGDLocationListener);
        //设置定位协议为HTTPS
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要地址信息，只定位一次
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(true);
        //开启WiFi主动扫描
        locationOption.setWifiActiveScan(true);
        //不允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mGDLocationClient.setLocationOption(locationOption);
    }

    /**
     * Handles an AMap fix in two steps. run stops the client, converts the point to Baidu
     * coordinates and picks an address from the saved places or the AMap POI name. postForeground
     * then builds the LocationInfo. A null result from run means failure was already reported or
     * reverse geocoding has taken over.
     */
    private class GDMapLocationListener implements AMapLocationListener
    {

        @Override
        public void onLocationChanged(final AMapLocation amapLocation)
        {
            BGTaskExecutors.executors().post(new AsyncRunnable<String>()
            {
                @Override
                public String run()
                {
                    //关闭定位
                    mGDLocationClient.stopLocation();
                    // Error code 0 is AMap's success value. Any other code, or a null location,
                    // calls onFailure from inside run rather than from postForeground.
                    if (amapLocation != null && amapLocation.getErrorCode() == 0)
                    {
                        //高德转百度坐标
                        LatLng point = convertToBaidu(amapLocation.getLatitude(), amapLocation.getLongitude());

                        // Matching takes Baidu coordinates, the same system the Baidu listener
                        // passes in, so the AMap point is converted first.
                        String address = matchMapAdress(point.latitude, point.longitude);
                        if (TextUtils.isEmpty(address))
                        {
                            //匹配不到自定义的地点时，使用高德的POI名称
                            address = amapLocation.getPoiName();
                            if (TextUtils.isEmpty(address))
                            {
                                //如果高德定位获取不了地址，那么通过高德逆地理编码获取地址
                                geocodeWithGaodeMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                                // Returning null keeps postForeground from delivering anything;
                                // geocodeWithGaodeMap calls onSuccess itself when its lookup
                                // returns.
                                return null;
                            }
                            return address;
                        }
                        return address;
                    }
                    else
                    {
                        if (locationCallback != null)
                        {
                            locationCallback.onFailure();
                        }
                    }
                    return null;
                }

                @Override
                public void postForeground(String result)
                {
                    if (result != null)
                    {
                        // Converts again from the raw AMap fields, because only the address string
                        // is carried over from run.
                        LatLng point = convertToBaidu(amapLocation.getLatitude(), amapLocation.getLongitude());
                        LocationInfo li = new LocationInfo(point.latitude, point.longitude);
                        li.oriAddress = result;
                        li.province = amapLocation.getProvince();
                        li.city = amapLocation.getCity();
                        li.country = amapLocation.getCountry();
                        li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                        li.oriAddressDes = amapLocation.getAddress();
                        li.type = TYPE_GAODE;
                        if (locationCallback != null)
                        {
                            locationCallback.onSuccess(li);
                        }
                    }
                }
            });

            //上传定位信息
            uploadGDLocationEvent(amapLocation);
        }
    }

    /**
     * Builds the sign-in sentence shown to the user by placing a location between the fixed prefix
     * "在" and suffix "签到啦！". With no address it uses only the province and city, so all-null input
     * gives "在签到啦！". An address already containing the R.string.fiberhome text is used alone. For
     * ZXCities the province is dropped, so province "北京市", city "北京市" and address "A" give
     * "在北京市A签到啦！". Otherwise province, city and address are joined in that order.
     */
    static String getDisplayAddress(Context context, String oriAddr, String province, String city)
    {
        String add = "在";
        if (oriAddr == null)
        {
            if (province != null)
            {
                add += province;
            }
            if (city != null)
            {
                add += city;
            }
            add += "签到啦！";
        }
        else
        {
            String tmp = "";
            if (oriAddr.contains(context.getString(R.string.fiberhome)))
            {
                tmp = oriAddr;
            }
            else
            {
                // Replacing null with an empty string keeps the literal text "null" out of the
                // sentence.
                if (province == null)
                    province = "";
                if (city == null)
                    city = "";

                boolean isZXCity = false;
                // Compares exact full names, including the trailing 市; a province value without it
                // goes to the general branch.
                for (String ZXCity : ZXCities)
                {
                    if (ZXCity.equals(province))
                    {
                        isZXCity = true;
                        break;
                    }
                }
                if (isZXCity)
                {
                    //四个直辖市，直接加区县信息
                    tmp = city + oriAddr;
                }
                else
                {
                    tmp = province + city + oriAddr;
                }
            }
            add = add + tmp + "签到啦！";
        }
        return add;
    }

    /**
     * Province values for which getDisplayAddress omits the province and starts at the city.
     */
    private static final String[] ZXCities = { "北京市", "天津市", "上海市", "重庆市" };

    /**
     * 高德坐标转百度坐标
     */
    static LatLng convertToBaidu(double latitude, double longitude)
    {
        CoordinateConverter converter = new CoordinateConverter();
        return converter.coord(new LatLng(latitude, longitude)).from(CoordinateConverter.CoordType.COMMON).convert();
    }


    /**
     * 百度定位回调
     */
    public class BaiduLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(final BDLocation location)
        {
            mBDLocationClient.stop();

            //上传定位结果事件
            uploadBDLocationEvent(location);
            Log.e("LocType", "" + location.getLocType());
            switch (location.getLocType())
            {
                case BDLocation.TypeGpsLocation: //Gps定位
                case BDLocation.TypeOffLineLocation: //离线定位
                case BDLocation.TypeNetWorkLocation: //网络定位结果

                    //先匹配自定义位置
                    String address = matchMapAdress(location.getLatitude(), location.getLongitude());
                    // Only a null from matchMapAdress triggers the POI lookup; the isEmpty check
                    // below also catches an empty result from getBDLocationAdress.
                    if (address == null)
                    {
                        //如果用户自定义的点没有匹配到，那么再从poilist中去匹配
                        address = getBDLocationAdress(location);
                    }

                    final double bdLat = location.getLatitude();
                    final double bdLon = location.getLongitude();

                    if (TextUtils.isEmpty(address))
                    {
                        //没有定位到地址信息，通过百度地图直接请求
                        geocodeWithBaiduMap(bdLat, bdLon);
                        LogUtil.error("baidu geocode");
                    }
                    else
                    {
                        LocationInfo li = new LocationInfo(bdLat, bdLon);
                        // Uses the fix radius as the accuracy; the geocode paths set 0 instead.
                        li.setAccuracy(location.getRadius());
                        li.oriAddress = address;
                        li.address = getDisplayAddress(appContext, address, location.getProvince(), location.getCity());
                        li.province = location.getProvince();
                        li.city = location.getCity();
                        li.country = location.getCountry();
                        li.oriAddressDes = location.getAddrStr();
                        li.type = TYPE_BAIDU;
                        if (locationCallback != null)
                        {
                            locationCallback.onSuccess(li);
                        }
                    }
                    break;
                default:
                {
                    if (locationCallback != null)
                    {
                        locationCallback.onFailure();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reports every Baidu result to TCAgent with its radius and coordinates. Failure types and
     * unknown types also carry the device model and SDK level.
     */
    private void uploadBDLocationEvent(BDLocation location)
    {
        Map<String, String> map = new HashMap<>();
        map.put("精度:", location.getRadius() + "");
        map.put("经度:", location.getLatitude() + "");
        map.put("纬度:", location.getLongitude() + "");
        String msg = "";
        switch (location.getLocType())
        {
            case BDLocation.TypeGpsLocation:
            {
                msg = "百度Gps定位成功";
                break;
            }
            case BDLocation.TypeCriteriaException:
            {
                msg = "百度定位没有定位依据";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
            case BDLocation.TypeOffLineLocation:
            {
                msg = "百度离线定位成功";
                break;
            }
            case BDLocation.TypeOffLineLocationFail:
            {
                msg = "百度离线定位失败";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
            case BDLocation.TypeOffLineLocationNetworkFail:
            {
                msg = "百度离线定位网络失败";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
            case BDLocation.TypeNetWorkException:
            {
                msg = "百度定位网络异常";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
            case BDLocation.TypeNetWorkLocation:
            {
                msg = "百度网络定位成功";
                break;
            }
            case BDLocation.TypeServerError:
            {
                msg = "百度定位服务器错误";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
            case BDLocation.TypeCacheLocation:
            {
                msg = "百度定位缓存";
                break;
            }
            default:
            {
                msg = "百度定位sdk异常";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            }
        }

        TCAgent.onEvent(appContext, "百度定位事件", msg, map);
    }

    /**
     * Sends the device model as the event label; for a null location the parameter map is sent
     * empty.
     */
    private void uploadGDLocationEvent(AMapLocation amapLocation)
    {
        Map<String, String> map = new HashMap<>();
        if (amapLocation != null)
        {
            map.put("精度:", amapLocation.getAccuracy() + "");
            map.put("经度:", amapLocation.getLatitude() + "");
            map.put("纬度:", amapLocation.getLongitude() + "");
            map.put("ErrorCode:", amapLocation.getErrorInfo());
            map.put("android版本号:", Build.VERSION.SDK_INT + "");
        }
        TCAgent.onEvent(appContext, "高德定位事件", Build.MODEL, map);
    }

    /**
     * Reverse-geocodes the Baidu point through GeocodeHelper and uses only the first entry
     * returned. An empty name reports failure. Otherwise the result goes out with accuracy 0 and
     * an empty description, since no fix radius or address string exists.
     */
    private void geocodeWithBaiduMap(final double lat, final double lon)
    {
        GeocodeHelper.geocodeWithBaidu(lat, lon, new GeocodeHelper.IGeocodeCb()
        {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data)
            {
                String newAddr = "";
                LocationInfo li = new LocationInfo(lat, lon);
                if (data != null && data.size() > 0)
                {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    newAddr = geoModel.name;
                    li.province = geoModel.province;
                    li.city = geoModel.city;
                }
                if (TextUtils.isEmpty(newAddr) && locationCallback != null)
                {
                    locationCallback.onFailure();
                }
                else
                {
                    li.setAccuracy(0);
                    li.oriAddress = newAddr;
                    li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                    li.oriAddressDes = "";
                    li.type = TYPE_BAIDU;
                    if (locationCallback != null)
                    {
                        locationCallback.onSuccess(li);
                    }
                }
            }
        });
    }

    /**
     * Unlike the Baidu variant, this always reports onSuccess, even when no entry or an empty name
     * comes back; getDisplayAddress then gets an empty address rather than null.
     */
    private void geocodeWithGaodeMap(final double lat, final double lon)
    {
        GeocodeHelper.geocodeWithGaode(lat, lon, new GeocodeHelper.IGeocodeCb()
        {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data)
            {
                String newAddr = "";

                // The raw AMap coordinates passed in are converted here so the delivered
                // LocationInfo holds Baidu coordinates like the other paths.
                LatLng point = convertToBaidu(lat, lon);
                LocationInfo li = new LocationInfo(point.latitude, point.longitude);
                if (data != null && data.size() > 0)
                {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    newAddr = geoModel.name;
                    li.province = geoModel.province;
                    li.city = geoModel.city;
                }
                li.setAccuracy(0);
                li.oriAddress = newAddr;
                li.oriAddressDes = "";
                li.address = getDisplayAddress(appContext, li.oriAddress, li.province, li.city);
                li.type = TYPE_GAODE;
                if (locationCallback != null)
                {
                    locationCallback.onSuccess(li);
                }
            }
        });
    }

    /**
     * 定位回调接口
     */
    public interface RequestCallback
    {
        void onSuccess(LocationInfo info);
        void onFailure();
    }
}
