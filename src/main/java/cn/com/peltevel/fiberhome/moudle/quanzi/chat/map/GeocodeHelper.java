/*
 * Reverse geocodes a coordinate into nearby places, through either the AMap or the Baidu search
 * SDK, and maps each SDK's place items into the shared GeoModel. Each method registers a listener
 * and then starts an asynchronous query. The listener passes the converted list, or null, to the
 * caller's IGeocodeCb, and does nothing further when that callback is null.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import cn.com.peltevel.fiberhome.base.MyApplication;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地址解析
 */
public class GeocodeHelper {

    /**
     * A plain holder that both search paths fill; its fields are package-private, so only code in
     * this package can read them.
     */
    public static class GeoModel{
        String province;
        String city;
        String name;
    }

    /**
     * Receives one list per search, or null when the search yields no list.
     */
    public interface IGeocodeCb{
        void callback(List<GeoModel> dataList);
    }

    public static void geocodeWithGaode(double geeLat, double geeLon, final IGeocodeCb dataCb){
        GeocodeSearch geocodeSearch = new GeocodeSearch(MyApplication.getContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                List<PoiItem> dataList = regeocodeResult.getRegeocodeAddress().getPois();
                // A missing or empty place list is reported as null rather than as an empty list.
                if(dataList != null && dataList.size() >= 1){
                    List<GeoModel> infoList = new ArrayList<>();
                    for(PoiItem item : dataList){
                        GeoModel poiInfo = new GeoModel();
                        poiInfo.name = item.getTitle();
                        poiInfo.province = item.getProvinceName();
                        poiInfo.city = item.getCityName();
                        infoList.add(poiInfo);
                    }

                    if(dataCb != null){
                        dataCb.callback(infoList);
                    }
                }else{
                    if(dataCb != null){
                        dataCb.callback(null);
                    }
                }
            }

            @Override public void onGeocodeSearched(GeocodeResult geocodeResult, int i) { }
        });
        // The query covers a 500-metre radius around the point, and GeocodeSearch.AMAP reads the
        // coordinates in AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(geeLat,geeLon), 500,
                GeocodeSearch.AMAP);
        // The listener must be set before this call, because the result arrives asynchronously in
        // onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(query);
    }

    public static void geocodeWithBaidu(double geeLat, double geeLon, final IGeocodeCb dataCb){
        // A fresh GeoCoder is made for each call and released in its own listener, so each
        // instance serves exactly one search.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) { }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Destroying the coder before branching releases it on every path, including the
                // error path.
                geoCoder.destroy();
                if(reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
                    if(dataCb != null){
                        dataCb.callback(null);
                    }
                }else{
                    List<PoiInfo> poiInfoList = reverseGeoCodeResult.getPoiList();
                    // Unlike the AMap path, an empty list reaches the callback as an empty list;
                    // only a missing list gives null.
                    if(poiInfoList != null){
                        List<GeoModel> infoList = new ArrayList<>();
                        for(PoiInfo item : poiInfoList){
                            GeoModel geoModel = new GeoModel();
                            geoModel.name = item.name;
                            geoModel.province = "";// 百度拿不到省份
                            geoModel.city = item.city;
                            infoList.add(geoModel);
                        }
                        if(dataCb != null){
                            dataCb.callback(infoList);
                        }
                    }else{
                        if(dataCb != null){
                            dataCb.callback(null);
                        }
                    }
                }
            }
        });
        // Starts the search; the result comes back in onGetReverseGeoCodeResult above.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(geeLat,geeLon)));
    }

}
