/*
 * Shows a Baidu map for a point passed in the intent and marks it with an icon. intomap packs the
 * latitude and longitude as extras. initView starts a repeating Baidu location client, sets zoom
 * 17 and turns on the my-location layer. On the first fix the listener moves the map, adds the
 * marker, moves to it and stops the client; onDestroy releases the client and the layer.
 */
package cn.com.peltevel.fiberhome.im.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;

public class ShowMapActivity extends FragmentActivity{
    private BaiduMap baiduMap;
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Guards the one-time marker placement; any later fix only refreshes the my-location layer.
     */
    private boolean isFirstLocation = true;
    private TitleView titleView;
    /**
     * Point to mark, read from the intent extras; falls back to 0,0 when an extra is missing.
     */
    private LatLng ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_map);
        initView();
    }

    /**
     * Callers must use these "lat" and "lon" extra keys, which initView reads back.
     */
    public static void intomap(Activity context, double lat, double lon) {
        Intent intent = new Intent(context, ShowMapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        context.startActivity(intent);
    }

    private void initView() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms span makes the client report repeatedly until the listener stops it after the
        // first fix.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        ll = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        titleView= (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        baiduMap = mapFragment.getBaiduMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(msu);
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onDestroy() {
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
    }
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null )
                return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null);
            baiduMap.setMyLocationConfigeration(config);


            // 如果是第一次定位
            if (isFirstLocation) {
                isFirstLocation = false;

                LatLng currentLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // 移动到当前位置
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(currentLatLng);
                baiduMap.animateMapStatus(u);
                // 在这里进行标点

                //构建Marker图标
                BitmapDescriptor myBitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_location);
                // 构建MarkerOption，用于在地图上添加Marker
                OverlayOptions optionMy = new MarkerOptions()
                        .position(ll).icon(myBitmap);
                // 在地图上添加Marker，并显示
                baiduMap.addOverlay(optionMy);
                //移动至标记的位置
                MapStatusUpdate umy = MapStatusUpdateFactory
                        .newLatLng(ll);
                baiduMap.animateMapStatus(umy);
                // Stops the repeating client after the first fix; onDestroy still stops it again
                // and detaches the listener.
                mLocClient.stop();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
