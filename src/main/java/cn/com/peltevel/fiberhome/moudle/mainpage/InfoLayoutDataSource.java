/*
 * Supplies rows to InfoAdapter and InfoActivity: freshData reloads and loadMore appends. Results
 * are announced to the listener passed to setDataListener.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import java.util.List;

/**
 * 资讯列表的数据源接口
 */
public interface InfoLayoutDataSource {
    /**
     * 数据刷新,一般是针对下拉刷新.
     */
    void freshData();
    /**
     * 加载更多数据,一般针对上拉加载.
     */
    void loadMore();
    /**
     * 是否能加载更多
     */
    boolean canLoadMore();

    void setDataListener(OnDataChangeListener dataChangeListener);

    int count();
    InfoLayoutData dataAtPosition(int position);

    List<InfoLayoutData> getDatas();
}
