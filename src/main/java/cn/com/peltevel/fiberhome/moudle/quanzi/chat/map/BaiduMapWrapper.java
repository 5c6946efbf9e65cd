/*
 * Shows a chat location on the Baidu map SDK and lists the places around it for
 * LocationAjustActivity, behind its IMapWrapper interface. The constructor prepares the map, a
 * GeoCoder and the marker icon; initData starts a reverse geocode of the point and marks it
 * through changePos, and the geocoder's listener later hands the nearby POI list to the IDataCb
 * callback. The activity must pass on onPause, onResume and onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

// 百度地图封装
class BaiduMapWrapper implements LocationAjustActivity.IMapWrapper{
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private GeoCoder mGeoCoder = null;
    private LocationAjustActivity.IDataCb dataCb;
    private BitmapDescriptor bitmap;

    /**
     * The view passed in must be a Baidu MapView, since it is cast directly. The map's own
     * location layer is turned off, so the only marker is the one changePos draws.
     */
    BaiduMapWrapper(ViewGroup view, LocationAjustActivity.IDataCb cb) {
        mMapView = (MapView)view;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);

        mGeoCoder = GeoCoder.newInstance();
        // geoListener is a field initializer, so it is already set when the constructor body runs,
        // even though it is declared further down.
        mGeoCoder.setOnGetGeoCodeResultListener(geoListener);
        dataCb = cb;
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_location);
    }
    @Override
    public void initData(Chat.LocationInfo locationInfo) {
        // The reverse geocode runs asynchronously, and its places arrive later in
        // onGetReverseGeoCodeResult.
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(locationInfo.lat,locationInfo.lon)));
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
        mBaiduMap.setMapStatus(msu);
        // The zoom of 17 is set first, and changePos then only moves the centre, so the zoom is
        // kept.
        changePos(LocationAjustActivity.oriLocationToPoi(locationInfo));
    }

    @Override
    public void changePos(PoiInfo info) {
        // Clearing first removes the earlier marker, so at most one marker stays on the map after
        // each call.
        mBaiduMap.clear();
        OverlayOptions option = new MarkerOptions()
                .position(info.location)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(info.location);
        mBaiduMap.animateMapStatus(u);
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
        // The geocoder is destroyed along with the map view, and no search may be started after
        // this.
        mMapView.onDestroy();
        mGeoCoder.destroy();
    }


    private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                // 未搜索到结果
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                // reverse error
            } else {
                // A null POI list or a missing callback leaves the list untouched. An error result
                // is dropped without any callback.
                if(reverseGeoCodeResult.getPoiList() != null && dataCb != null){
                    dataCb.callback(reverseGeoCodeResult.getPoiList());
                }
            }
        }
    };
}
