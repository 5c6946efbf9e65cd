/*
 * Shows a Baidu map fragment that locates the device and marks a point passed in through the
 * launching intent. intomap packs the point as double extras. initView reads them into ll and
 * starts a LocationClient that reports to MyLocationListenner every second. The first fix moves
 * the map to the device, places the marker at ll, pans to it and stops the client. onDestroy
 * unregisters the listener and turns the location layer off.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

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

public class ShowMapActivity extends FragmentActivity {
	private TitleView titleView;
	// 定位相关
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private BaiduMap baiduMap;
	/**
	 * Marker position, built once in initView and read only by the listener's first-fix branch.
	 */
	private LatLng ll;
	/**
	 * Guards the one-time pan-and-marker step; only a new activity instance starts with it true
	 * again.
	 */
	private boolean isFirstLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_map);
		initView();
	}

	/**
	 * Extras are stored under "lat" and "lon"; these keys must match the getDoubleExtra calls in
	 * initView.
	 */
	public static void intomap(Activity context, double lat, double log) {
		Intent intent = new Intent(context, ShowMapActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", log);
		context.startActivity(intent);

	}

	private void initView() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// 定位时间间隔设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for a fix every second; the listener stops the client after
		// the first non-null one.
		option.setScanSpan(1000);// 时间间隔设置
		mLocClient.setLocOption(option);
		mLocClient.start();
		// A missing extra reads as 0, so launching without intomap places the marker at coordinate
		// 0,0.
		ll = new LatLng(getIntent().getDoubleExtra("lon", 0), getIntent().getDoubleExtra("lat",0));
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ShowMapActivity.this.finish();

					}
				});
		SupportMapFragment mapFragmment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		baiduMap = mapFragmment.getBaiduMap();
		// 开启定位图
		baiduMap.setMyLocationEnabled(true);

	}

	@Override
	protected void onDestroy() {
		// Runs whether or not the first fix has already stopped the client.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		super.onDestroy();
	}

	// 百度定位监听
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * 定位请求回调函数
		 * 
		 * @param location
		 *            定位结果
		 */
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null) {
				return;
			}
			// Direction is fixed at 100 rather than taken from the fix; accuracy uses the reported
			// radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// NORMAL mode with a null icon keeps the default location icon; this config is
			// re-applied on every callback.
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null);
			baiduMap.setMyLocationConfigeration(config);
			// 更新定位图层（第一次定位）
			if (isFirstLocation) {
				isFirstLocation = false;
				// 移动到当前位置
				LatLng currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// The pan to the device is followed at once by a pan to ll, so the map ends
				// centred on the marker, not on the device.
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(u);
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_location);
				OverlayOptions optionMy = new MarkerOptions().position(ll)
						.icon(mCurrentMarker);
				baiduMap.addOverlay(optionMy);
				MapStatusUpdate umy = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(umy);
				// Stopping here ends the one-second updates after the first fix.
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
