/*
 * Does the same work as the Baidu wrapper, but with the AMap 2D map and its GeocodeSearch. The
 * constructor restores the map view from the saved state, turns off the location layer and sets up
 * the reverse geocode listener. initData runs the search on a background thread and marks the
 * point. Found places are converted into Baidu PoiInfo objects, so LocationAjustActivity gets one
 * list type whichever map is used.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图
 */
class GaodeMapWrapper implements LocationAjustActivity.IMapWrapper {
    private MapView mMapView;
    private AMap mMap;
    private GeocodeSearch geocodeSearch;
    private LocationAjustActivity.IDataCb mDataCb;
    private MarkerOptions markerOptions;

    GaodeMapWrapper(ViewGroup view, LocationAjustActivity.IDataCb dataCb, Bundle savedInstanceState) {
        mMapView = (MapView)view;
        // The saved state is handed to the map view before getMap, so the map is created from it.
        // The activity also has to forward onPause, onResume and onDestroy.
        mMapView.onCreate(savedInstanceState);
        mDataCb = dataCb;
        mMap = mMapView.getMap();
        mMap.setMyLocationEnabled(false);
        geocodeSearch = new GeocodeSearch(MyApplication.getContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if(regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null){
                    return;
                }
                List<PoiItem> dataList = regeocodeResult.getRegeocodeAddress().getPois();
                // An empty POI list sends no callback, so the activity keeps the list it showed
                // before.
                if(dataList != null && dataList.size() >= 1){
                    List<PoiInfo> infoList = new ArrayList<>();
                    for(PoiItem item : dataList){
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.name = item.getTitle();
                        poiInfo.address = item.getSnippet();
                        // The coordinates are copied as they are into a Baidu LatLng, with no
                        // conversion between the two coordinate systems.
                        poiInfo.location = new LatLng(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude());
                        infoList.add(poiInfo);
                    }

                    if(mDataCb != null){
                        mDataCb.callback(infoList);
                    }
                }

            }

            @Override public void onGeocodeSearched(GeocodeResult geocodeResult, int i) { }
        });
        markerOptions = new MarkerOptions();
    }

    @Override
    public void initData(Chat.LocationInfo locationInfo) {
        // The search covers a 500 radius around the point and asks for AMap coordinates.
        final RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(locationInfo.lat,locationInfo.lon), 500,
                GeocodeSearch.AMAP);// 选择高德坐标
        // The query is posted to the app's background executor. Its result comes through the
        // listener set in the constructor, not from this call.
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                geocodeSearch.getFromLocationAsyn(query);
            }
        });
        changePos(LocationAjustActivity.oriLocationToPoi(locationInfo));
    }

    @Override
    public void changePos(PoiInfo info) {
        // Clearing the map drops the old marker, so only the new one shows.
        mMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_location);
        // A single MarkerOptions object is reused for every marker, so its icon and position are
        // set again on each call.
        markerOptions.icon(bitmap);
        markerOptions.position(new com.amap.api.maps2d.model.LatLng(info.location.latitude,info.location.longitude));
        mMap.addMarker(markerOptions);
        CameraPosition cameraPosition = new CameraPosition(
                new com.amap.api.maps2d.model.LatLng(info.location.latitude,info.location.longitude),16,0,0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.animateCamera(cameraUpdate,400,null);
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Only the map view is released here, and GeocodeSearch gets no teardown call.
        mMapView.onDestroy();
    }
}
