/*
 * Receives POIs found near a location by a wrapper's reverse geocode.
 */
package cn.com.peltevel.fiberhome.im.map;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public interface IDataCb {
    void callback(List<PoiInfo> dataList);
}
