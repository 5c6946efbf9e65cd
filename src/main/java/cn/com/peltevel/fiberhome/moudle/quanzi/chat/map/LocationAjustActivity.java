/*
 * Lets the user pick a finer place for a chat location from a list shown beside a map, then
 * returns the chosen place. initMap reads a Chat.LocationInfo from the launching intent, picks a
 * Baidu or Gaode wrapper by its type, and seeds the list with the adjusted and/or original place.
 * Nearby places then arrive once through locationCb and are appended. Row taps move the map, and
 * the title's confirm button writes the choice into the info and returns it under KEY_LOCATION.
 * Pause, resume and destroy are forwarded to the wrapper.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.PlaceListAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地理位置选择
 * <p/>
 * 适配百度和高德
 */
public class LocationAjustActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Same key for the incoming extra and the returned result.
     */
    public static final String KEY_LOCATION = "location";
    private final List<PoiInfo> mInfoList = new ArrayList<>();
    private PlaceListAdapter adapter;
    private IMapWrapper mapWrapper;
    private View layoutPro;

    //选中条目的位置
    private int selectPosition = -1;

    /**
     * Only the first non-null list passed to locationCb is merged; later calls are ignored.
     */
    private boolean hasData = false;     //是否已获取到搜索数据

    /**
     * Used by the map wrappers to hand back the nearby places they found.
     */
    interface IDataCb {
        void callback(List<PoiInfo> list);
    }

    /**
     * Hides which map library is in use; its lifecycle methods mirror the activity's, and
     * changePos moves the map to a chosen place.
     */
    interface IMapWrapper {
        void initData(Chat.LocationInfo info);

        void onPause();

        void onResume();

        void onDestroy();

        void changePos(PoiInfo info);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectPosition stays -1 until results arrive or a row is tapped, so confirming
                // before then only shows a toast.
                if (selectPosition > -1) {
                    PoiInfo info = mInfoList.get(selectPosition);
                    Intent intent = new Intent();
                    locationInfo.ajustAddress = info.name;
                    locationInfo.ajustAddressDes = info.address;

                    // The display address is rebuilt from the chosen name plus the province and
                    // city already held in the info.
                    locationInfo.address = LocationWrapper.getDisplayAddress(LocationAjustActivity.this,
                            info.name, locationInfo.province, locationInfo.city);

                    intent.putExtra(KEY_LOCATION, locationInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择位置");
                }
            }
        }, getString(R.string.ok));
        titleView.setTitle("地点微调");
        findViewById(R.id.btn_reset_map).setVisibility(View.GONE);  //去除“重置地图”

        LayoutInflater inflater = LayoutInflater.from(this);
        ListView listView;
        listView = (ListView) findViewById(R.id.listView);
        // The adapter reads mInfoList itself, so list changes appear after notifyDataSetChanged.
        listView.setAdapter(adapter = new PlaceListAdapter(inflater, mInfoList));
        listView.setOnItemClickListener(this);

        layoutPro = findViewById(R.id.layout_pro);
        // The progress layout stays visible until locationCb fills the list.
        layoutPro.setVisibility(View.VISIBLE);
    }

    private Chat.LocationInfo locationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is passed on because the Gaode wrapper takes it.
        initMap(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始地点（原始位置）
     */
    public static PoiInfo oriLocationToPoi(Chat.LocationInfo info) {
        // Carries the original name and description; the coordinates are the same ones the
        // adjusted entry uses.
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.location = new LatLng(info.lat, info.lon);
        poiInfo.name = info.oriAddress;
        poiInfo.address = info.oriAddressDes;
        return poiInfo;
    }

    /**
     * 微调后的地点
     */
    private static PoiInfo ajustLocationToPoi(Chat.LocationInfo info) {
        // Only name and description differ from the original entry.
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.location = new LatLng(info.lat, info.lon);
        poiInfo.name = info.ajustAddress;
        poiInfo.address = info.ajustAddressDes;
        return poiInfo;
    }

    private void initMap(Bundle savedInstanceState) {
        locationInfo = (Chat.LocationInfo) getIntent().getSerializableExtra(KEY_LOCATION);
        if (locationInfo == null) {
            // Without a location there is nothing to adjust.
            finish();
        } else {
            ViewGroup mapView;
            // type 1 为百度地图，其余为高德地图
            if (locationInfo.type == 1) {
                mapView = (ViewGroup) findViewById(R.id.bmapView);
                mapView.setVisibility(View.VISIBLE);

                mapWrapper = new BaiduMapWrapper((ViewGroup) findViewById(R.id.bmapView), locationCb);
                findViewById(R.id.gmapView).setVisibility(View.GONE);
            } else {
                mapView = (ViewGroup) findViewById(R.id.gmapView);
                mapView.setVisibility(View.VISIBLE);

                mapWrapper = new GaodeMapWrapper(mapView, locationCb, savedInstanceState);
                findViewById(R.id.bmapView).setVisibility(View.GONE);
            }

            mapWrapper.initData(locationInfo);

            // Seeds index 0 with the current position, e.g. adjusted "A" and original "B" give [A,
            // B], equal names give [A], and no adjusted name gives [original].
            if (locationInfo.ajustAddress != null) {
                mInfoList.add(ajustLocationToPoi(locationInfo));
                if (!locationInfo.ajustAddress.equals(locationInfo.oriAddress)) {
                    mInfoList.add(oriLocationToPoi(locationInfo));
                }
            } else {
                mInfoList.add(oriLocationToPoi(locationInfo));
            }
        }
    }

    @Override
    protected void onPause() {
        mapWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapWrapper.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Teardown errors are only printed so that super.onDestroy still runs.
            mapWrapper.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private IDataCb locationCb = new IDataCb() {
        @Override
        public void callback(List<PoiInfo> list) {
            if (list != null && !hasData) {
                hasData = true;

                //TODO 列表排除二三级行政规划（如X区(县), XX市 已经存在)
                PoiInfo currentPos = mInfoList.get(0);   //首项为当前位置
                String currentAddr = currentPos.name;

                if (!TextUtils.isEmpty(currentAddr)) {
                    for (PoiInfo poiInfo : list) {
                        // Drops the first result whose name is part of the current name, e.g.
                        // current "X区Y路" drops a result "X区". The break is needed because removing
                        // from a list inside a for-each loop and continuing would throw
                        // ConcurrentModificationException.
                        if (currentAddr.contains(poiInfo.name)) {
                            list.remove(poiInfo);
                            break;
                        }
                    }
                }

                //TODO 排除重复家"当前定位"的条目
                Iterator<PoiInfo> iterator = list.iterator();
                // iterator.remove lets entries be removed while iterating, dropping results named
                // like the adjusted or original place already shown.
                while (iterator.hasNext()) {
                    PoiInfo info = iterator.next();

                    if (locationInfo.ajustAddress != null && locationInfo.ajustAddress.equals(info.name)) {
                        iterator.remove();

                        //不需要找第二项了
                    } else {
                        // Reached only when the name does not match the adjusted place.
                        if (locationInfo.oriAddress != null && locationInfo.oriAddress.equals(info.name)) {
                            iterator.remove();
                        }
                    }
                }

                // Results go after the seeded entries, so the current position stays at the top.
                mInfoList.addAll(list);

                //首项默认选中
                if (mInfoList.size() > 0) {
                    // The first row, the current position, is selected by default and the progress
                    // layout is hidden.
                    adapter.notifyDataSetChanged();
                    adapter.setSelect(0);
                    selectPosition = 0;

                    layoutPro.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected row again does not move the map.
        if (position != selectPosition) {
            mapWrapper.changePos(mInfoList.get(position));
            selectPosition = position;
            adapter.setSelect(position);
        }
    }

    public static void intoLocationForResult(Activity context, Chat.LocationInfo info,
                                             int requestCode) {
        // The caller receives the edited info in onActivityResult under KEY_LOCATION for the given
        // request code.
        Intent intent = new Intent(context, LocationAjustActivity.class);
        intent.putExtra(LocationAjustActivity.KEY_LOCATION, info);
        context.startActivityForResult(intent, requestCode);
    }
}
