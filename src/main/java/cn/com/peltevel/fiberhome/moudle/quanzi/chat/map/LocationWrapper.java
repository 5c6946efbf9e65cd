/*
 * Resolves the device's current position into a check-in location and hands it to a
 * RequestCallback, using either the Baidu location client (requestLocation) or the AMap client
 * (getGeoWithGaode). Each fix goes through the same fallback chain: a configured sign-in address
 * within its radius, then a POI or address from the SDK, then an asynchronous reverse geocode
 * through GeocodeHelper. Coordinates reported to the callback are in Baidu form, either taken
 * straight from the bd09ll client or converted with convertToBaidu. Every provider result also
 * logs a TalkingData event. destroy clears the shared callback field, and each delivery path
 * checks that field before calling it, so results that arrive later are dropped.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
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
 * 获取位置的封装类
 */

public class LocationWrapper {

    /**
     * Stored in LocationInfo.type so the receiver knows which provider produced the result: 1 for
     * the Baidu paths, including the Baidu reverse geocode, and 2 for the AMap paths.
     */
    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_GAODE = 2;
    private static final String TAG = "LocationWrapper";
    /**
     * When the province equals one of these four names, getDisplayAddress puts only the city in
     * front of the address, not province plus city.
     */
    private static final String[] ZXCities = new String[]{"北京市", "天津市", "上海市", "重庆市"};
    /**
     * Created in the constructor, so it is never null after construction. The AMap client below is
     * created only on the first getGeoWithGaode call.
     */
    private LocationClient mBDLocationClient;
    private BaiduLocationListener mBDLocationListener;
    public AMapLocationClient mGDLocationClient = null;
    public AMapLocationListener mGDLocationListener = null;
    /**
     * Set to null by destroy; every success or failure delivery checks it first.
     */
    private RequestCallback locationCallback;
    private Context appContext;
    /**
     * Sign-in areas read once from preferences in Baidu coordinates; stays null when no list is
     * stored, and then matchMapAdress always returns null.
     */
    private List<ResultMap.MapAddress> mapAddresses;

    /**
     * A null callback is rejected at once because all result delivery goes through it. The Baidu
     * client and the address list are set up here; the AMap client is not.
     */
    public LocationWrapper(RequestCallback requestCallback) throws IllegalArgumentException {
        if (requestCallback == null) {
            throw new IllegalArgumentException();
        }
        locationCallback = requestCallback;
        appContext = MyApplication.getContext();
        initBaiduLocation();
        initMapAddress();
    }

    private void initMapAddress() {
        if (mapAddresses == null) {
            // The list is stored as JSON under "sign_address_list"; an empty or missing value
            // leaves mapAddresses null rather than an empty list.
            String mapJson = PreferenceUtils.getPrefString(appContext, "sign_address_list", "");
            if (!TextUtils.isEmpty(mapJson)) {
                mapAddresses = GsonUtils.fromJson(mapJson, new TypeToken<List<ResultMap.MapAddress>>() {
                }.getType());
            }
        }
    }

    private void initBaiduLocation() {
        mBDLocationClient = new LocationClient(appContext);
        mBDLocationListener = new BaiduLocationListener();
        mBDLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        // The bd09ll coordinate type makes Baidu fixes come back in the same coordinates as
        // mapAddresses, so onReceiveLocation can match them without converting.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix, and the listener also stops the client as soon
        // as a result arrives, so each requestLocation produces at most one callback.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setProdName(MyApplication.getContext().getPackageName());
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        // The POI list requested here is what getBDLocationAdress searches first.
        option.setIsNeedLocationPoiList(true);
        mBDLocationClient.setLocOption(option);
    }

    public void requestLocation() {
        // The result arrives asynchronously in BaiduLocationListener.onReceiveLocation; nothing is
        // returned here.
        mBDLocationClient.start();
    }

    public void stopLocation() {
        if (mBDLocationClient != null) {
            mBDLocationClient.stop();
        }
    }

    public void destroy() {
        // Clearing the callback first means any fix or geocode still in flight finishes silently
        // instead of reaching a caller that has gone away.
        locationCallback = null;

        if (mBDLocationListener != null && mBDLocationClient != null) {
            mBDLocationClient.unRegisterLocationListener(mBDLocationListener);
        }

        // The AMap client exists only if getGeoWithGaode was called at least once.
        if (mGDLocationClient != null) {
            mGDLocationClient.onDestroy();
        }
    }

    /**
     * 当位置落在指定范围内时，使用指定位置
     *
     * @param lat 百度坐标纬度
     * @param lng 百度坐标经度
     * @return 匹配到的地址，未匹配时为null
     */
    private String matchMapAdress(double lat, double lng) {
        if (mapAddresses == null) {
            return null;
        }
        // Entries are checked in list order and the first hit wins; an entry with radius 0 is
        // skipped entirely, so it can never match.
        for (ResultMap.MapAddress mapAddress : mapAddresses) {
            if (mapAddress.radius != 0) {
                LatLng origin = new LatLng(mapAddress.longitude, mapAddress.latitude);
                LatLng current = new LatLng(lat, lng);
                // The distance in meters is truncated to an int before comparing, so 100.9 m
                // becomes 100 and still matches a radius of 100.
                int distance = (int) DistanceUtil.getDistance(origin, current);
                if (distance <= mapAddress.radius) {
                    return mapAddress.address;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first POI whose name contains the R.string.fiberhome text. Otherwise it takes the
     * first POI's name. If that is still empty, or there are no POIs, it falls back to the SDK
     * address string; the result may still be null or empty, which sends the caller to reverse
     * geocoding.
     */
    private String getBDLocationAdress(BDLocation location) {
        String result = null;
        List<Poi> poiList = location.getPoiList();
        if (poiList != null && poiList.size() > 0) {
            for (Poi poi : poiList) {
                if (poi.getName().contains(appContext.getString(R.string.fiberhome))) {
                    result = poi.getName();
                    break;
                }
            }
            if (result == null) {
                result = poiList.get(0).getName();
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = location.getAddrStr();
        }
        return result;
    }

    /**
     * Creates and configures the AMap client on first use, then starts it. With once-location set,
     * a single onLocationChanged call follows.
     */
    public void getGeoWithGaode() {
        if (mGDLocationClient == null) {
            initGDLocation();
        }
        mGDLocationClient.startLocation();
    }

    /**
     * 初始化高德地图定位
     */
    private void initGDLocation() {
        mGDLocationClient = new AMapLocationClient(appContext);
        mGDLocationListener = new GDMapLocationListener();
        //设置定位回调监听
        mGDLocationClient.setLocationListener(mGDLocationListener);
        // This is a static setting, so it applies to the protocol AMap uses process-wide, not just
        // to this client.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要地址信息
        mLocationOption.setNeedAddress(true);
        //单次定位，定位结果在onLocationChanged中回调
        mLocationOption.setOnceLocation(true);
        //开启wifi主动扫描
        mLocationOption.setWifiActiveScan(true);
        //不允许使用模拟位置
        mLocationOption.setMockEnable(false);
        //定位间隔2秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mGDLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Receives the single AMap fix. It does the matching in run and builds and delivers the
     * LocationInfo in postForeground; a null result means nothing is delivered from
     * postForeground.
     */
    private class GDMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(final AMapLocation amapLocation) {
            BGTaskExecutors.executors().post(new AsyncRunnable<String>() {
                @Override
                public String run() {
                    String result = null;
                    // Stopping here, inside the posted task, ends the request even on error paths.
                    mGDLocationClient.stopLocation();
                    if (amapLocation != null) {
                        if (amapLocation.getErrorCode() == 0) {
                            // AMap coordinates are converted to Baidu form because the stored
                            // sign-in areas use Baidu coordinates.
                            LatLng bdLal = convertToBaidu(amapLocation.getLatitude(), amapLocation.getLongitude());
                            result = matchMapAdress(bdLal.latitude, bdLal.longitude);
                            if (TextUtils.isEmpty(result)) {
                                result = amapLocation.getPoiName();
                                if (TextUtils.isEmpty(result)) {
                                    // 有经纬度，无地址的情况，逆地理编码
                                    geocodeWithGaodeMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                                    // Null result makes postForeground deliver nothing; the
                                    // geocode callback will report success itself once the lookup
                                    // returns.
                                    result = null;
                                }
                            }
                        } else {
                            // Error code 0 is AMap's success value; any other code is reported as
                            // a failure and the result stays null.
                            if (locationCallback != null) {
                                locationCallback.onFailure();
                            }
                        }
                    } else {
                        if (locationCallback != null) {
                            locationCallback.onFailure();
                        }
                    }
                    return result;
                }

                @Override
                public void postForeground(String result) {
                    if (result != null) {
                        // The conversion is redone here because only the address string is carried
                        // over from run.
                        LatLng bdLal = convertToBaidu(amapLocation.getLatitude(), amapLocation.getLongitude());
                        Chat.LocationInfo locationInfo = new Chat.LocationInfo(bdLal.latitude, bdLal.longitude);
                        locationInfo.oriAddress = result;
                        locationInfo.province = amapLocation.getProvince();
                        locationInfo.city = amapLocation.getCity();
                        locationInfo.country = amapLocation.getCountry();
                        locationInfo.address = getDisplayAddress(appContext, locationInfo.oriAddress, locationInfo.province, locationInfo.city);
                        locationInfo.oriAddressDes = amapLocation.getAddress();
                        locationInfo.type = TYPE_GAODE;
                        if (locationCallback != null) {
                            locationCallback.onSuccess(locationInfo);
                        }
                    }
                }
            });

            // Runs right after posting, on the listener's thread, for every callback, including a
            // null location; in that case the event map is sent empty.
            uploadGDLocationEvent(amapLocation);
        }
    }

    // 拼接最终要显示的地址
    static String getDisplayAddress(Context context, String oriAddress, String province, String city) {
        String locResult;
        if (oriAddress == null) {
            String addressHeader = "";
            if (province != null) {
                addressHeader += province;
            }
            if (city != null) {
                addressHeader += city;
            }
            locResult = "在" + addressHeader + "签到啦！";
        } else {
            String finalAddress;
            if (!oriAddress.contains(context.getString(R.string.fiberhome))) {
                // Nulls become "" so a missing province or city adds nothing to the concatenation
                // instead of the text "null".
                province = province == null ? "" : province;
                city = city == null ? "" : city;
                boolean isZxCity = false;
                for (String zxCity : ZXCities) {
                    if (zxCity.equals(province)) {
                        isZxCity = true;
                        break;
                    }
                }
                if (isZxCity) {
                    finalAddress = city + oriAddress;
                } else {
                    finalAddress = province + city + oriAddress;
                }
            } else {
                finalAddress = oriAddress;
            }
            locResult = "在" + finalAddress + "签到啦！";
        }
        return locResult;
    }

    /**
     * Used by every AMap path so that all LocationInfo coordinates handed out are Baidu
     * coordinates, like those from the bd09ll Baidu client.
     */
    static LatLng convertToBaidu(double latitude, double longitude) {
        // 将常用坐标(COMMON，如高德坐标)转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.coord(new LatLng(latitude, longitude));
        converter.from(CoordinateConverter.CoordType.COMMON);
        return converter.convert();
    }

    /**
     * Handles the one fix started by requestLocation. It treats only network, offline and GPS
     * fixes as usable. Any other type, cached fixes included, is reported as a failure.
     */
    public class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stopping first keeps the client from producing further fixes, so each
            // requestLocation yields at most one result.
            LocationWrapper.this.mBDLocationClient.stop();
            // The analytics event is sent for every fix type before the success or failure
            // decision.
            uploadBDLocationEvent(bdLocation);
            Log.e("LocType", bdLocation.getLocType() + "");
            switch (bdLocation.getLocType()) {
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeGpsLocation:
                    // The configured sign-in area wins over the SDK's own POI and address data.
                    String result = matchMapAdress(bdLocation.getLatitude(), bdLocation.getLongitude());
                    if (result == null) {
                        result = getBDLocationAdress(bdLocation);
                    }
                    double lat = bdLocation.getLatitude();
                    double lon = bdLocation.getLongitude();
                    if (TextUtils.isEmpty(result)) {
                        // With no usable name, delivery moves to the asynchronous Baidu reverse
                        // geocode; nothing is reported from this branch.
                        geocodeWithBaiduMap(lat, lon);
                        LogUtil.error("baidu geocode");
                    } else {
                        Chat.LocationInfo locationInfo = new Chat.LocationInfo(lat, lon);
                        // Unlike the geocode paths, which set 0, the SDK's reported radius is kept
                        // as the accuracy here.
                        locationInfo.setAccuracy(bdLocation.getRadius());
                        locationInfo.oriAddress = result;
                        locationInfo.address = getDisplayAddress(appContext, result, bdLocation.getProvince(), bdLocation.getCity());
                        locationInfo.province = bdLocation.getProvince();
                        locationInfo.city = bdLocation.getCity();
                        locationInfo.country = bdLocation.getCountry();
                        locationInfo.oriAddressDes = bdLocation.getAddrStr();
                        locationInfo.type = TYPE_BAIDU;
                        if (locationCallback != null) {
                            locationCallback.onSuccess(locationInfo);
                        }
                    }
                    break;
                default:
                    if (locationCallback != null) {
                        locationCallback.onFailure();
                    }
            }
        }
    }

    /**
     * Coordinates are passed through unconverted because they already come from the bd09ll client.
     * Only the first GeoModel is used; its name becomes the address, and its province and city
     * fill in the location.
     */
    private void geocodeWithBaiduMap(final double lat, final double lon) {
        GeocodeHelper.geocodeWithBaidu(lat, lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                String result = "";
                Chat.LocationInfo locationInfo = new Chat.LocationInfo(lat, lon);
                if (data != null && data.size() > 0) {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    result = geoModel.name;
                    locationInfo.province = geoModel.province;
                    locationInfo.city = geoModel.city;
                }
                // An empty name is a failure only while a callback is set; after destroy the else
                // branch runs and then skips delivery at its own null check.
                if (TextUtils.isEmpty(result) && locationCallback != null) {
                    locationCallback.onFailure();
                } else {
                    // Accuracy 0 and an empty oriAddressDes mark a result that came from reverse
                    // geocoding, not from a fix.
                    locationInfo.setAccuracy(0);
                    locationInfo.oriAddress = result;
                    locationInfo.address = getDisplayAddress(appContext, locationInfo.oriAddress, locationInfo.province, locationInfo.city);
                    locationInfo.oriAddressDes = "";
                    locationInfo.type = TYPE_BAIDU;
                    if (locationCallback != null) {
                        locationCallback.onSuccess(locationInfo);
                    }
                }
            }
        });
    }

    /**
     * The lookup uses the original AMap coordinates, while the reported LocationInfo holds the
     * Baidu-converted ones.
     */
    private void geocodeWithGaodeMap(final double lat, final double lon) {
        GeocodeHelper.geocodeWithGaode(lat, lon, new GeocodeHelper.IGeocodeCb() {
            @Override
            public void callback(List<GeocodeHelper.GeoModel> data) {
                String result = "";
                LatLng bdLal = convertToBaidu(lat, lon);
                Chat.LocationInfo locationInfo = new Chat.LocationInfo(bdLal.latitude, bdLal.longitude);
                if (data != null && data.size() > 0) {
                    GeocodeHelper.GeoModel geoModel = data.get(0);
                    result = geoModel.name;
                    locationInfo.province = geoModel.province;
                    locationInfo.city = geoModel.city;
                }
                // This path always reports success, even when nothing was found: an empty name
                // with null province and city still yields "在签到啦！" through getDisplayAddress.
                locationInfo.setAccuracy(0);
                locationInfo.oriAddress = result;
                locationInfo.oriAddressDes = "";
                locationInfo.address = getDisplayAddress(appContext, locationInfo.oriAddress, locationInfo.province, locationInfo.city);
                locationInfo.type = TYPE_GAODE;
                if (locationCallback != null) {
                    locationCallback.onSuccess(locationInfo);
                }
            }
        });
    }

    /**
     * Sends one TalkingData event per Baidu fix, labeled by the fix type. For every type other
     * than network, GPS, cache and offline success, the phone model and SDK level are added to the
     * map.
     */
    private void uploadBDLocationEvent(BDLocation bdLocation) {
        String eventType;
        Map<String, String> map = new HashMap<>();
        map.put("精度:", bdLocation.getRadius() + "");
        map.put("经度:", bdLocation.getLatitude() + "");
        map.put("纬度:", bdLocation.getLongitude() + "");
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeNetWorkLocation:
                eventType = "百度网络定位成功";
                break;
            case BDLocation.TypeGpsLocation:
                eventType = "百度Gps定位成功";
                break;
            case BDLocation.TypeCacheLocation:
                eventType = "百度定位缓存";
                break;
            case BDLocation.TypeOffLineLocation:
                eventType = "百度离线定位成功";
                break;
            case BDLocation.TypeOffLineLocationFail:
                eventType = "百度离线定位失败";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeOffLineLocationNetworkFail:
                eventType = "百度离线定位网络失败";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeNetWorkException:
                eventType = "百度定位网络异常";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeServerError:
                eventType = "百度定位服务器错误";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            case BDLocation.TypeCriteriaException:
                eventType = "百度定位没有定位依据";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
            default:
                eventType = "百度定位sdk异常";
                map.put("手机型号", Build.MODEL);
                map.put("版本", String.valueOf(Build.VERSION.SDK_INT));
                break;
        }

        // The event id is fixed, and the label is the type text chosen above.
        TCAgent.onEvent(appContext, "百度定位事件", eventType, map);
    }

    /**
     * Unlike the Baidu event, the label here is the phone model, and the error info is stored
     * under the "ErrorCode:" key.
     */
    private void uploadGDLocationEvent(AMapLocation amapLocation) {
        Map<String, String> map = new HashMap<>();
        if (amapLocation != null) {
            map.put("精度:", amapLocation.getAccuracy() + "");
            map.put("经度:", amapLocation.getLatitude() + "");
            map.put("纬度:", amapLocation.getLongitude() + "");
            map.put("ErrorCode:", amapLocation.getErrorInfo());
            map.put("android版本号:", Build.VERSION.SDK_INT + "");
        }
        TCAgent.onEvent(appContext, "高德定位事件", Build.MODEL, map);
    }

    /**
     * Receives the outcome on whichever thread the delivering path runs on. A single request may
     * end in onSuccess or onFailure, or in nothing at all once destroy has cleared the callback.
     */
    public interface RequestCallback {
        void onSuccess(Chat.LocationInfo location);

        void onFailure();
    }
}
