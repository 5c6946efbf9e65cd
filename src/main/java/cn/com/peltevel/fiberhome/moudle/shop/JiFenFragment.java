/*
 * Shows a paged points ledger in a SwipeListView inside a pull-to-refresh frame, choosing incoming
 * (APP106) or outgoing (APP107) records from the "key" argument, "jin" or "chu". onActivityCreated
 * builds the views and then triggers an auto-refresh 100 ms later. A refresh resets the adapter
 * and the offset; the footer text view requests the next page by advancing the offset by pageSize.
 * Each response either creates the adapter or appends to it and updates the footer text. A touch
 * listener lets a pull start only after a vertical move beyond the paging touch slop, and
 * onDestroy cancels the last request.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request0106;
import cn.com.peltevel.fiberhome.http.response.Response106;
import cn.com.peltevel.fiberhome.moudle.me.SwipeListView;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import com.google.gson.Gson;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.List;

public class JiFenFragment extends Fragment {

    public Gson gson = new Gson();
    private View rootView;
    private SwipeListView mListView;
    private PtrFrameLayout mPtrFrameLayout;
    private JiFenSwipeAdapter adapter;
    private TextView txLoadMore;

    /**
     * Offset sent as req.index: 0 on refresh and 20 more per footer click, e.g. the third page
     * uses 40.
     */
    private int currIndex;
    /**
     * Handle of the most recent request only, cancelled in onDestroy.
     */
    private RequestCall call;
    private String type;
    private final int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused if the fragment's view is recreated, while type is re-read
        // from the arguments each time, so getArguments() must be non-null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_item, container, false);
        }
        type = getArguments().getString("key");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Scaled paging touch slop in pixels; a vertical move has to exceed it before a pull can
     * refresh.
     */
    private int mTouchSlop;
    //判断downY==0的时候可能是首次移动， 也有可能是手指抬起时重置的
    private boolean yTouchToRefresh = false;

    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mListView = (SwipeListView) rootView.findViewById(R.id.listView);

        //监听滑动是否水平， 水平的话不需要往下拉
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A downY of 0 means no anchor yet, so the first MOVE of a gesture records
                        // the start point (DOWN does not).
                        if (downY == 0)
                            downY = event.getRawY();
                        // E.g. with a slop of 24 px, a move from rawY 300 to 330 (30 px) enables
                        // refresh; the flag stays set until UP or CANCEL.
                        if (!yTouchToRefresh && Math.abs(downY - event.getRawY()) > mTouchSlop) {
                            yTouchToRefresh = true;
                        }
                        LogUtil.e("yTouchToRefresh:" + yTouchToRefresh + ",downY:" + downY
                                + ",currY:" + event.getRawY() + ",mTouchSlop:" + mTouchSlop);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        yTouchToRefresh = false;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list's own handling.
                return false;
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        header.setPadding(0, BaseUtils.dip(getActivity(), 15), 0, 0);

        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Needs both the list at its top and a vertical drag past the slop, so a swipe on
                // a row without enough vertical movement does not start a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header) && yTouchToRefresh;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Dropping the adapter makes the next response build a new one instead of
                // appending.
                adapter = null;
                currIndex = 0;
                // For any other type there is nothing to load, so the header is just closed after
                // 400 ms.
                if ("jin".equals(type))
                    requestData(currIndex, "APP106", 0, mPtrFrameLayout);
                else if ("chu".equals(type))
                    requestData(currIndex, "APP107", 1, mPtrFrameLayout);
                else
                    frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frame.refreshComplete();
                        }
                    }, 400);
            }
        });


        // Removes an earlier footer first, since initView can run again on a reused rootView and
        // would otherwise add a second footer.
        if (txLoadMore != null)
            mListView.removeFooterView(txLoadMore);
        txLoadMore = new TextView(getActivity());
        txLoadMore.setText("点击加载更多");
        txLoadMore.setBackgroundResource(R.drawable.selector_normal);
        txLoadMore.setGravity(Gravity.CENTER);
        txLoadMore.setLayoutParams(new AbsListView.LayoutParams(-1, BaseUtils.dip(MyApplication.getApplication(), 50)));
        txLoadMore.setTextColor(0xff787878);
        txLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the response arrives, so repeated taps cannot advance the offset
                // more than once per request.
                txLoadMore.setEnabled(false);
                txLoadMore.setTextColor(0xff787878);
                currIndex = currIndex + pageSize;
                if ("jin".equals(type))
                    requestData(currIndex, "APP106", 0, mPtrFrameLayout);
                else if ("chu".equals(type))
                    requestData(currIndex, "APP107", 1, mPtrFrameLayout);
            }
        });
        mListView.addFooterView(txLoadMore);

    }

    private void initData() {
        // Posted 100 ms later, so the refresh starts after view setup has returned.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);
    }

    /**
     * @param msgType 0：进账， 1：出账
     */
    private void requestData(int index, String msgId, int msgType, final PtrFrameLayout frame) {

        // The body carries only index, msgId and userId, serialized with this fragment's Gson.
        Request0106 req = new Request0106();
        req.index = index;
        req.msgId = msgId;
        req.userId = MyApplication.getApplication().getUserId_2();
        String requestString = gson.toJson(req);
        LogUtil.i(requestString);
        txLoadMore.setText("正在加载");
        // Skipped when the fragment is not attached to an activity; call then keeps its previous
        // value.
        if (getActivity() != null)
            call = MyHttpUtils.post(false, true, getActivity(), Servers.server_network_point, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    // The footer is re-enabled and the header closed before parsing, so both reset
                    // even for a null result or an error code.
                    txLoadMore.setEnabled(true);
                    txLoadMore.setTextColor(0xff787878);
                    frame.refreshComplete();
                    if (result != null) {
                        LogUtil.i("result:" + result);
                        Response106 response = GsonUtils.fromJson(result, Response106.class);
                        if (response != null) {
                            if (response.code == 0) {
                                List<Response106.ObjList> list = response.resultMap.objList;
                                // An empty page ends paging: the footer is disabled and shows the
                                // finished text. A short non-empty page still offers more, so the
                                // end is found only by one extra request.
                                if (list.size() == 0) {
                                    txLoadMore.setEnabled(false);
                                    txLoadMore.setTextColor(0xff787878);
                                    txLoadMore.setText("数据加载完毕");
                                } else {
                                    txLoadMore.setText("点击加载更多");
                                }
                                if (adapter == null) {
                                    // Adapter type "0" for jin, "1" for chu and "0" for anything
                                    // else.
                                    String mType = "0";
                                    if ("jin".equals(type))
                                        mType = "0";
                                    else if ("chu".equals(type))
                                        mType = "1";
                                    // The first page and the list's right view width go into the
                                    // adapter.
                                    adapter = new JiFenSwipeAdapter(JiFenFragment.this, mType, JiFenFragment.this.getActivity(), mListView.getRightViewWidth(), list);
                                    mListView.setAdapter(adapter);
                                } else
                                    adapter.addNewData(list);
                            } else {
                                ToastUtil.showShort(getActivity(), response.message);
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the latest request; call is null if no request was ever sent.
        if (call != null)
            call.cancel();
    }

}
