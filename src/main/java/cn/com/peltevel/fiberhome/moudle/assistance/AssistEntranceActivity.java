/*
 * Lists the user's past help applications and offers two ways to start a new one. getData posts
 * the list request and fills MyAdapter, switching the empty view and the record header. It runs
 * once from initData and again whenever an UpdateApplyRecordEvent arrives, which
 * AssistApplyActivity posts after a successful save. The title's apply menu toggles a drop-down
 * popup whose two entries open AssistApplyActivity with applyType 1 or 2, and the window is dimmed
 * while the popup is up. Tapping a record opens AssistRecordActivity for its id and creation date.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.NEEDY_APPLY_LIST;
import cn.com.peltevel.fiberhome.http.response.NeedyApplyListResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 爱心申请入口及申请记录列表
 */
public class AssistEntranceActivity extends BaseActivity {
    private MyAdapter mAdapter;
    private TextView tvRecordHeader;
    private ListView mLisTRecord;
    private View emptyView;

    private PopupWindow popRightMenu;
    private View rightMenu;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_assist_entrance;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        emptyView = getViewById(R.id.view_empty);
        rightMenu = titleView.createRightTextMenu(this, R.string.apply, R.color.right_menu_text_color, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the popup only when it exists and is hidden; otherwise it is dismissed, so
                // a second tap closes it. Showing it also dims the window to 0.7 alpha, and the
                // dismiss listener set in initPop undoes that.
                if (popRightMenu != null && !popRightMenu.isShowing()) {
                    popRightMenu.showAsDropDown(view);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                } else {
                    popRightMenu.dismiss();
                }
            }
        });
        titleView.addRightMenu(rightMenu);
        tvRecordHeader = (TextView) findViewById(R.id.tv_record_header);
        mLisTRecord = (ListView) getViewById(R.id.list_record);
        mLisTRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record screen gets the application id and the raw createdate string.
                NeedyApplyListResponse.ApplyListBean applyListBean = mAdapter.getItem(position);
                AssistRecordActivity.startActivity(AssistEntranceActivity.this, applyListBean.id, applyListBean.createdate);
            }
        });
        initPop();
    }


    /**
     * Builds the apply popup once; its two entries differ only in the applyType they pass, 1 or 2,
     * under the key AssistApplyActivity reads.
     */
    private void initPop() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_activity_assist_menu, null);
        LinearLayout item0 = (LinearLayout) v.findViewById(R.id.pop_menu_0);
        LinearLayout item1 = (LinearLayout) v.findViewById(R.id.pop_menu_1);

        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so the dimming is cleared before the form opens.
                popRightMenu.dismiss();
                Bundle b = new Bundle();
                b.putInt("applyType", 1);
                IntentUtil.goToActivity(AssistEntranceActivity.this, AssistApplyActivity.class, b);

            }
        });

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popRightMenu.dismiss();
                Bundle b = new Bundle();
                b.putInt("applyType", 2);
                IntentUtil.goToActivity(AssistEntranceActivity.this, AssistApplyActivity.class, b);
            }
        });

        // 初始化
        popRightMenu = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable together with a background drawable lets a tap outside close the
        // popup, and focusable lets it take key input such as back.
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new BitmapDrawable());
        popRightMenu.setFocusable(true);
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        // Every way of closing the popup ends here, restoring full alpha and clearing the dim flag
        // set when it was shown.
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

    }

    @Override
    protected void initData() {
        // The adapter starts empty and is attached before the first request, so later loads only
        // swap its contents through setDatas.
        mAdapter = new MyAdapter(this, new ArrayList<NeedyApplyListResponse.ApplyListBean>());
        mLisTRecord.setAdapter(mAdapter);
        getData();

    }

    /**
     * EventBus calls this on the main thread when an UpdateApplyRecordEvent is posted after a
     * save, so the list reloads with the new record.
     */
    public void onEventMainThread(Event.UpdateApplyRecordEvent event) {
        getData();
    }

    private void getData() {
        showLoadingDialog();
        NEEDY_APPLY_LIST request = new NEEDY_APPLY_LIST();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<NeedyApplyListResponse>() {
            @Override
            public void onSuccess(NeedyApplyListResponse response) {
                // Only a non-empty list replaces the adapter contents and reveals the header; a
                // null or empty list just shows the empty view and leaves the rows already shown.
                if (response.resultMap.applyList != null && response.resultMap.applyList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    mAdapter.setDatas(response.resultMap.applyList);
                    tvRecordHeader.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // A failed request shows the empty view as well.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // The loading dialog is closed here rather than in onSuccess or onError.
                dismissLoadingDialog();
            }

            @Override
            public NeedyApplyListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, NeedyApplyListResponse.class);
            }
        });
    }


    class MyAdapter extends MyBaseAdapter<NeedyApplyListResponse.ApplyListBean> {

        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<NeedyApplyListResponse.ApplyListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder reuse: the row layout is inflated only when no recycled view is passed, and
            // the holder rides in the view's tag.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AssistEntranceActivity.this).inflate(R.layout.layout_assist_item, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NeedyApplyListResponse.ApplyListBean item = getItem(position);
            // createdate arrives as yyyy-MM-dd HH:mm:ss and is shown as year, month and day only,
            // with the time dropped.
            holder.tv_time.setText(DateUtil.stringPattern(item.createdate, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日"));
            holder.tv_state.setText(getSTatus(item.checktype));


            return convertView;
        }

        /**
         * Replaces rather than appends: the old records are cleared before the new ones are added.
         */
        public void setDatas(List<NeedyApplyListResponse.ApplyListBean> datas) {
            getList().clear();
            addAll(datas);
        }

        /**
         * Maps checktype 1, 2 and 3 to in review, approved and rejected; any other value shows an
         * empty status.
         */
        private String getSTatus(int state) {
            String s = "";
            switch (state) {
                case 1:
                    s = "审批中";
                    break;
                case 2:
                    s = "审批通过";
                    break;
                case 3:
                    s = "审批未通过";
                    break;
            }
            return s;
        }

        private class ViewHolder {
            public TextView tv_time;
            public TextView tv_state;
        }
    }


}
