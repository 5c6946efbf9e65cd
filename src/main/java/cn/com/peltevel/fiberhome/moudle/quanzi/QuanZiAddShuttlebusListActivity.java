/*
 * Lists shuttle buses grouped under sticky zone headers and filters them by search text.
 * requestShuttlebusList copies the server's list into both originalList and dataList. The search
 * layout reports text changes through onViewCallback, and filterShuttlebusByWay rebuilds dataList
 * from originalList. The adapter reads only dataList, so every change to it is followed by
 * notifyDataSetChanged. Tapping a row opens the detail screen with that bus's id.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request084;
import cn.com.peltevel.fiberhome.http.response.Response084;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.opensource.view.stickylist.ExpandableStickyListHeadersListView;
import cn.com.peltevel.opensource.view.stickylist.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加班车圈--班车列表
 */
public class QuanZiAddShuttlebusListActivity extends BaseActivity {

    private ExpandableStickyListHeadersListView listSticky;
    private ShuttleBusAdapter adapterShuttleBus;
    private QuanZiSearchLayout layQuanZiSearch;
    /**
     * Full server result, kept unchanged so each search filters from all buses rather than from
     * the previous result.
     */
    private final List<Response084.Shuttlebus> originalList = new ArrayList<>();
    /**
     * Currently shown buses, a subset of originalList in the same order, read by the adapter.
     */
    private final List<Response084.Shuttlebus> dataList = new ArrayList<>();

    private TextView tvEmptyView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_shuttlebus_list;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("请输入站点名称");
        tvEmptyView = (TextView) findViewById(R.id.no_result_text);
        listSticky = (ExpandableStickyListHeadersListView) findViewById(R.id.list_sticky);
        listSticky.setAdapter(adapterShuttleBus = new ShuttleBusAdapter());
        listSticky.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event to the list's own handling.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        requestShuttlebusList(true);
    }

    /**
     * Runs with the caching flag set to true from initData; on code 0 it replaces both lists,
     * otherwise it shows the server's message.
     */
    private void requestShuttlebusList(boolean isCache) {
        Request084 req = new Request084();
        showLoadingDialog("查询中");
        MyHttpUtils.post(isCache, Servers.server_network_huanxin, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String response) {
                dismissLoadingDialog();
                if (response != null) {
                    Response084 response084 = GsonUtils.fromJson(response, Response084.class);
                    if (response084 != null) {
                        if (response084.code == 0) {
                            originalList.clear();
                            originalList.addAll(response084.resultMap.shuttleList);
                            dataList.clear();
                            dataList.addAll(response084.resultMap.shuttleList);
                            adapterShuttleBus.notifyDataSetChanged();
                        } else {
                            showToast(response084.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewCallback(int event, Object... args) {
        super.onViewCallback(event, args);
        switch (event) {
            // search text changed
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                // Hidden on every text change; filterShuttlebusByWay shows it again only when
                // nothing matches.
                tvEmptyView.setVisibility(View.GONE);
                String searching = (String) args[0];
                filterShuttlebusByWay(searching);
                break;
            default:
                break;
        }
    }

    /**
     * An empty search restores every bus. Otherwise a bus is kept when its way or its carnum
     * contains the text as a substring. For example "B" matches a way of "A-B-C", while a null way
     * is checked only through carnum.
     */
    private void filterShuttlebusByWay(String containsStr) {
        dataList.clear();
        if (TextUtils.isEmpty(containsStr)) {
            dataList.addAll(originalList);
        } else {
            for (Response084.Shuttlebus s : originalList) {
                if (s.way != null && s.way.contains(containsStr)) {
                    dataList.add(s);
                } else if (s.carnum.contains(containsStr)) {
                    dataList.add(s);
                }
            }
        }
        if (dataList.size() == 0) {
            tvEmptyView.setVisibility(View.VISIBLE);
        }
        adapterShuttleBus.notifyDataSetChanged();
    }

    public class ShuttleBusAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Response084.Shuttlebus shuttlebus = (Response084.Shuttlebus) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_quanzi_shuttlebus, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.tx_carnum = (TextView) convertView.findViewById(R.id.tx_carnum);
                viewHolder.tx_way = (TextView) convertView.findViewById(R.id.tx_way);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_carnum.setText(shuttlebus.carnum);
            String site = shuttlebus.way;
            // A way of "A-B-C" is shown as "A ------- C"; a way without "-" is shown as it is.
            if (!TextUtils.isEmpty(shuttlebus.way) && shuttlebus.way.contains("-")) {
                String[] sites = shuttlebus.way.split("-");
                site = sites[0] + " ------- " + sites[sites.length - 1];
            }
            viewHolder.tx_way.setText(site);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuanZiAddShuttlebusListActivity.this, QuanZiAddShuttlebusDetailActivity.class);
                    // The detail screen reads this "shuttleId" extra in its initData.
                    intent.putExtra("shuttleId", shuttlebus.id);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * The header text is the zone name of the bus at this position.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            ViewHeadHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_head_quanzi_shuttlebus_group, parent, false);
                viewHolder = new ViewHeadHolder();
                convertView.setTag(viewHolder);
                viewHolder.txShuttlebusGroup = (TextView) convertView.findViewById(R.id.tx_shuttlebus_group);
            } else {
                viewHolder = (ViewHeadHolder) convertView.getTag();
            }
            String headerText = dataList.get(position).zone;
            viewHolder.txShuttlebusGroup.setText(headerText);
            return convertView;
        }

        /**
         * Rows that share a zoneid share one sticky header.
         */
        @Override
        public long getHeaderId(int position) {
            return dataList.get(position).zoneid;
        }

        class ViewHolder {
            TextView tx_carnum, tx_way;
        }

        class ViewHeadHolder {
            TextView txShuttlebusGroup;
        }

    }
}
