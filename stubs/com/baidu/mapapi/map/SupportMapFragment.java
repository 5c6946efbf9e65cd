/* Stand-in for the Baidu map SDK (com.baidu.mapapi.map.SupportMapFragment): a support Fragment holding a MapView; its BaiduMap exists from the start. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    /**
     * Here the map exists before onCreateView, while in the Baidu SDK it comes with the MapView
     * created there.
     */
    private final BaiduMap mMap = new BaiduMap();
    private MapView mMapView;

    public BaiduMap getBaiduMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext(), null, mMap);
        return mMapView;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }
}
