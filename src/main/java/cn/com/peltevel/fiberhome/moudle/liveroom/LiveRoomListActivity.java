/*
 * Shows a pull-to-refresh list of live rooms. initData sets the title, turns off load-more and
 * calls requestList; a pull to refresh calls it again. A successful response goes through fillData
 * into the adapter, and each row's enter button opens LiveRoomActivity for that room. data and
 * mAdapter hold the latest list between responses.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_LIVE_LIST_LOCAL;
import cn.com.peltevel.fiberhome.http.response.LiveRoomListResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.network.NetworkUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 *
 * @description 直播间列表
 */
public class LiveRoomListActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    public static void startActivity(Context context, String titleName) {
        Intent intent = new Intent(context, LiveRoomListActivity.class);
        intent.putExtra("title", titleName);
        context.startActivity(intent);
    }

    private RefreshListView mListView;
    private Adapter mAdapter;
    /**
     * Latest resultMap, replaced on each successful response.
     */
    private List<LiveRoomListResponse.Result> data;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_live_room_list;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = $(R.id.mlistview);
    }

    @Override
    protected void initData() {
        final String titleName = getIntent().getStringExtra("title");
        // The title is set only when a title view exists and the extra is non-empty.
        if (titleView!=null&&!TextUtils.isEmpty(titleName)){
            titleView.setTitle(titleName);
        }
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnRefreshListener(this);
        // The whole list comes back in one response, so there is nothing to page in.
        mListView.setCanLoadMore(false);
        // The loading dialog is shown only for the first load; pull refreshes show their own
        // header.
        showLoadingDialog();
        requestList();
    }

    public void requestList() {
        GET_LIVE_LIST_LOCAL request = new GET_LIVE_LIST_LOCAL();
        String requestString = gson.toJson(request);
        LogUtil.i(this, requestString);
        // Every branch ends the refresh, directly or through fillData, so the pull header never
        // stays spinning after a reply.
        MyHttpUtils.post(false, false, this, Servers.server_network_live, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) {
                    mListView.onRefreshComplete();
                    // The empty view appears only when no rows have ever been shown; existing rows
                    // stay after a failed refresh.
                    if(mAdapter==null){
                        mListView.setEmptyView(emptyView);
                    }
                    showToast("获取直播列表忙，请稍后再试");
                } else {
                    LiveRoomListResponse response = GsonUtils.fromJson(result, LiveRoomListResponse.class);
                    if (null != response) {
                        if (0 == response.code) {
                            fillData(response);
                        } else {
                            mListView.onRefreshComplete();
                            ToastUtil.showShort(LiveRoomListActivity.this, response.message);
                        }
                    } else {
                        mListView.onRefreshComplete();
                    }
                }

            }
        });
    }

    protected void fillData(LiveRoomListResponse response) {
        // Example: the first non-empty list creates the adapter; a later empty or null list clears
        // its rows.
        data = response.resultMap;
        if (data != null && data.size() > 0) {
            // The first non-empty response creates the adapter and completes any pending
            // refresh. Later responses replace the rows in place.
            if (mAdapter == null) {
                mListView.setAdapter(mAdapter = new Adapter(context, data));
                mListView.onRefreshComplete();
            } else {
                mAdapter.clear();
                mListView.onRefreshComplete();
                mAdapter.addAll(data);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        requestList();
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity.
     */
    private static class Adapter extends MyBaseAdapter<LiveRoomListResponse.Result> {
        public Adapter(Context context, List<LiveRoomListResponse.Result> list) {
            super(context, list, R.layout.item_live_room);
        }

        @Override
        public void onInitView(View view, int position) {
            LiveRoomListResponse.Result info = getItem(position);
            ImageView circleImageView = (ImageView) view.findViewById(R.id.img_icon);
            TextView tvLiveName = (TextView) view.findViewById(R.id.tv_live_name);
            TextView tvLiveNum = (TextView) view.findViewById(R.id.tv_live_num);
            TextView tvCreateName = (TextView) view.findViewById(R.id.tv_create_name);
            Button btnEnter = (Button) view.findViewById(R.id.btn_enter);
            // The click handler reads the item from this tag, so a reused row view opens the room
            // it was last bound to.
            btnEnter.setTag(info);
            tvLiveName.setText(info.liveName);
            tvLiveNum.setText(context.getString(R.string.live_room_num, info.chatRoomId));
            tvCreateName.setText(context.getString(R.string.create_name, info.name));
            // The avatar is loaded from the thumbnail URL built from txpic and cropped to a
            // circle, with a placeholder while it loads; SOURCE caches the original download.
            Glide.with(view.getContext())
                    .load(ResServer.getUserHeadThumbnail(info.txpic))
                    .centerCrop()
                    .placeholder(R.drawable.default_touxiang)
                    //圆形变换
                    .bitmapTransform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(circleImageView);

            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network the room is not opened at all.
                    boolean hasNetwork = NetworkUtils.hasNetwork();
                    if (!hasNetwork) {
                        Toast.makeText(context, "请先连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Guards against a missing tag or a tag of another type.
                    if (view.getTag() == null) {
                        return;
                    }
                    if (!(view.getTag() instanceof LiveRoomListResponse.Result)) {
                        return;
                    }
                    LiveRoomListResponse.Result data = (LiveRoomListResponse.Result) view.getTag();
                    // Passes the room id, pull URL, name and picture from the row item.
                    LiveRoomActivity.startAudience(context, data.chatRoomId, data.httpPullUrl,data.liveName,data.livepic);
                }
            });
        }
    }

}
