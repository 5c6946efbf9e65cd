/*
 * Common contract for the Baidu and AMap wrappers: initial load, marker moves and lifecycle
 * forwarding from the host.
 */
package cn.com.peltevel.fiberhome.im.map;

import cn.com.peltevel.fiberhome.im.bean.LocationInfo;

import com.baidu.mapapi.search.core.PoiInfo;

public interface IMapWrapper {
    void initData(LocationInfo locationInfo);
    void changePos(PoiInfo info); // 更新poi
    void onPause();
    void onResume();
    void onDestroy();
}
