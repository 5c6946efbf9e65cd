/*
 * Lists the current user's boxes and keeps the list in step with changes made on the detail
 * screen. initData sends an APP191 request with the user id; a successful, non-empty response
 * fills MyAdapter, and tapping a row opens MyBoxDetailActivity with that box and its row index,
 * while an empty list shows the empty view instead. EditBoxEvent carries the row index back: an
 * empty nickname removes the row, any other nickname renames it. MyAdapter renders each box's nick
 * and switches the divider views on the last row.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.Response191;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

/**
 * 我的盒子 列表界面
 */
public class MyBoxListActivity extends BaseActivity {
    /**
     * Shown in place of the list and title row when there are no boxes, whether from the first
     * response or after the last row is removed.
     */
    private View emptyView;

    private ListView mListView;

    private LinearLayout viewTitleLayout;

    @Override
    protected int setContentViewResId() {
        // Turns on the base class's event registration that onEventMainThread below relies on.
        setRegisterEvent(true);
        return R.layout.activity_box_list;
    }

    @Override
    protected void initView() {
        this.emptyView = findViewById(R.id.emptyview);
        this.mListView = (ListView) findViewById(R.id.mlistview);
        this.viewTitleLayout = (LinearLayout) findViewById(R.id.view_title);
    }

    /**
     * The list is requested once here; later changes arrive only through EditBoxEvent, not by
     * reloading.
     */
    @Override
    protected void initData() {
        addLeftReturnMenu();
        requestList();
    }

    public void onEventMainThread(BoxEvent.EditBoxEvent event) {
        // Empty nickname means removal at event.position; this branch uses the adapter without a
        // null check, so it needs the list to have been filled. With rows A, B, C, removing at 1
        // leaves A, C; removing the only row switches to the empty view and hides the title row.
        if(TextUtils.isEmpty(event.nickName)){
            MyAdapter adapter = (MyAdapter) mListView.getAdapter();
            adapter.remove(event.position);
            if(adapter.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                viewTitleLayout.setVisibility(View.GONE);
            }
        }else {
            // A rename sets nick on the adapter's own item and hands it back to adapter.update at
            // the same index.
            if(mListView.getAdapter() != null) {
                MyAdapter adapter = (MyAdapter) mListView.getAdapter();
                Response191.Box box = adapter.getItem(event.position);
                box.nick = event.nickName;
                adapter.update(event.position, box);
            }
        }
    }

    /**
     * 从网络请求盒子列表
     */
    private void requestList() {
        // The loading dialog is dismissed first in the callback; a null result or an unparsable
        // response leaves the screen as it is with no message.
        showLoadingDialog("加载中");
        RequestUserId request = new RequestUserId();
        request.userId = userId;
        request.msgId = "APP191";
        final String requestString = gson.toJson(request);
        MyHttpUtils.post(false, true, this, CommonServer.server_network_contacts, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    final Response191 response = GsonUtils.fromJson(result, Response191.class);
                    if (response != null) {
                        if (response.code == 0) {  // 获取列表成功
                            // resultMap.caseList holds the boxes; only a non-empty list shows the
                            // title row and list, and the click handler reads the item from the
                            // current adapter, so it follows later removals.
                            List<Response191.Box> rlist = response.resultMap.caseList;
                            if (rlist != null && rlist.size() > 0) {
                                MyAdapter adapter = new MyAdapter(MyBoxListActivity.this, rlist);
                                viewTitleLayout.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.VISIBLE);
                                mListView.setAdapter(adapter);
                                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("box", ((MyAdapter) mListView.getAdapter()).getItem(position));
                                        // The row index travels to the detail screen and comes
                                        // back in EditBoxEvent to find the same row.
                                        bundle.putInt("position", position);
                                        IntentUtil.goToActivity(MyBoxListActivity.this, MyBoxDetailActivity.class, bundle);
                                    }
                                });
                            } else {
                                // A null or empty list shows the empty view and hides the list and
                                // title row.
                                mListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                viewTitleLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-zero code shows the server's message.
                            ToastUtil.showShort(MyBoxListActivity.this, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapter over the response's box list, reading items through the base class's list field.
     */
    class MyAdapter extends MyBaseAdapter<Response191.Box> {

        public MyAdapter(Context context, List<Response191.Box> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when no recycled row is offered; the holder caches the name
            // and the two divider views on the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_mybox_list_item, null);
                convertView.setTag(holder);
                holder.mybox_list_item_name = (TextView) convertView.findViewById(R.id.mybox_list_item_name);
                holder.mybox_view_line1 = convertView.findViewById(R.id.mybox_view_line1);
                holder.mybox_view_line2 = convertView.findViewById(R.id.mybox_view_line2);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Response191.Box item = list.get(position);
            holder.mybox_list_item_name.setText(item.nick);

            // The last row shows mybox_view_line2 instead of mybox_view_line1, and because rows
            // are recycled both states are set on every call; with 3 boxes, rows 0 and 1 show
            // line1 and row 2 shows line2.
            if (position == list.size() - 1) {
                holder.mybox_view_line1.setVisibility(View.GONE);
                holder.mybox_view_line2.setVisibility(View.VISIBLE);
            } else {
                holder.mybox_view_line1.setVisibility(View.VISIBLE);
                holder.mybox_view_line2.setVisibility(View.GONE);
            }


            return convertView;
        }

        private class ViewHolder {
            public TextView mybox_list_item_name;
            public View mybox_view_line1;
            public View mybox_view_line2;
        }
    }

}
