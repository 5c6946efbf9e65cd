/*
 * Shows one sign-in group's records for the day picked in a calendar: each date selection sends a
 * network request, and the response fills a ranked list or an empty-state panel. The isGroup extra
 * decides the mode: group mode lists members who did not sign in, personal mode lists those who
 * did. Group screens that are not shared get a title-bar menu to export or share the selected day.
 * That menu is enabled only while the group list has entries. Creation and destruction are
 * reported to SignActivityManager, so a close action can finish the whole chain of sign-in
 * screens.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QuanziSignHistoryRecordRequest;
import cn.com.peltevel.fiberhome.http.response.QuanziSignHistoryResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.List;

public class QuanziSignHistoryActivity extends BaseActivity {

    private MyCalenderView my_calender_view;
    private TextView tv_sign_text;
    private NoScrollListView list_sign_detail;
    private QuanziSignHistoryAdapter quanziSignHistoryAdapter;
    private LinearLayout ll_no_sign;
    private TextView tv_no_sign_text;

    /**
     * Group id from the intent; it goes with every record request and is reused by export and
     * share.
     */
    private String groupId;
    private boolean isGroup; // 是否群 如果为true为群签到，如果是false为个人签到
    private KnowledgeMoreMenuUI moreMenuUI;
    private String groupName;
    /**
     * Initial date from the intent; only a null or empty value makes the first load use the
     * calendar's own date instead.
     */
    private String createDate;
    /**
     * When true the title-bar menu is never added, so a shared view offers no export or share.
     */
    private boolean isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the manager add a close entry to this screen once two or more
        // sign-in screens are open.
        SignActivityManager.getInstance().onActivityCreated(this);
        StatusBarCompat.setTitleStatus(this, titleView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps destroyed screens out of the manager's list; after a close has reset
        // the manager, this call finds nothing to remove.
        SignActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_sign_history;
    }

    @Override
    protected void initView() {
        my_calender_view = (MyCalenderView) findViewById(R.id.my_calender_view);
        tv_sign_text = (TextView) findViewById(R.id.tv_sign_text);
        list_sign_detail = (NoScrollListView) findViewById(R.id.list_sign_detail);
        ll_no_sign = (LinearLayout) findViewById(R.id.ll_no_sign);
        tv_no_sign_text = (TextView) findViewById(R.id.tv_no_sign_text);
        // The calendar listener is attached during view setup, so every later day selection
        // reloads the list.
        initListener();
    }

    private void initListener() {
        my_calender_view.setOnClickCalenderListener(new MyCalenderView.OnClickCalenderListener() {
            @Override
            public void onSelectorDay(String creatDate, boolean isSign) {
                // The isSign flag is ignored; the list is reloaded for the tapped date whatever
                // its sign state.
                requestData(creatDate);
            }
        });
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        createDate = getIntent().getStringExtra("createDate");
        // A missing isGroup extra defaults to group mode, matching the statistics screen.
        isGroup = getIntent().getBooleanExtra("isGroup", true);
        isShare = getIntent().getBooleanExtra("isShare", false);

        // Group mode is about who has not signed in, so the header and empty-state texts say so;
        // personal mode shows who did sign in.
        if (isGroup) {
            tv_sign_text.setText("未签到详情");
            tv_no_sign_text.setText("暂无未签到情况");
        } else {
            tv_sign_text.setText("签到详情");
            tv_no_sign_text.setText("暂无签到情况");
        }
        quanziSignHistoryAdapter = new QuanziSignHistoryAdapter(this);
        list_sign_detail.setAdapter(quanziSignHistoryAdapter);
        // Only group screens opened normally get the menu; personal or shared screens have no
        // export or share entry.
        if (isGroup && !isShare) {
            titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreMenuUI();
                        }
                    });
        }
        // The menu starts disabled and is turned on only after a group response lists at least one
        // member who has not signed in.
        setShowMore(false);
        // The first load uses the createDate extra when given, shown in the calendar, else the
        // calendar's current date.
        if (createDate != null && !createDate.isEmpty()) {
            my_calender_view.setDate(createDate);
        } else {
            requestData(my_calender_view.getDate());
        }
    }


    /**
     * Fetches the records of one date for groupId; the loading dialog shown here is closed again
     * in onFinish or onError.
     */
    private void requestData(String createDate) {
        showLoadingDialog();
        QuanziSignHistoryRecordRequest request = new QuanziSignHistoryRecordRequest();
        request.createDate = createDate;
        request.groupId = groupId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignHistoryResponse>() {
            @Override
            public void onSuccess(QuanziSignHistoryResponse response) {
                // A response without resultMap shows the empty panel; the adapter's old rows stay
                // but are hidden with the list.
                if (response.resultMap != null) {

                    setListData(response.resultMap.unSignList, response.resultMap.signList);
                } else {
                    list_sign_detail.setVisibility(View.GONE);
                    ll_no_sign.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Only the list is hidden here; the empty panel keeps whatever visibility it had
                // before.
                list_sign_detail.setVisibility(View.GONE);
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public QuanziSignHistoryResponse parse(String jsonStr) {
                // The raw JSON is logged before Gson maps it onto QuanziSignHistoryResponse.
                Log.i("TAG", "jsonStr = " + jsonStr);
                return GsonUtils.fromJson(jsonStr, QuanziSignHistoryResponse.class);
            }
        });
    }

    /**
     * Picks unSignList in group mode and signList in personal mode; a null or empty pick swaps the
     * list for the empty panel.
     */
    private void setListData(List<QuanziSignHistoryResponse.Sign> unSignList, List<QuanziSignHistoryResponse.Sign> signList) {
        if (isGroup) {
            if (unSignList != null && unSignList.size() > 0) {
                list_sign_detail.setVisibility(View.VISIBLE);
                ll_no_sign.setVisibility(View.GONE);
                // Clearing first makes each response replace the previous day's rows instead of
                // appending to them.
                quanziSignHistoryAdapter.clearAll();
                quanziSignHistoryAdapter.addAll(unSignList);
                // The menu is enabled only here, so a group day with no missing members leaves
                // export and share disabled.
                setShowMore(true);
            } else {
                list_sign_detail.setVisibility(View.GONE);
                ll_no_sign.setVisibility(View.VISIBLE);
                setShowMore(false);
            }
        } else {
            if (signList != null && signList.size() > 0) {
                list_sign_detail.setVisibility(View.VISIBLE);
                ll_no_sign.setVisibility(View.GONE);
                quanziSignHistoryAdapter.clearAll();
                quanziSignHistoryAdapter.addAll(signList);
            } else {
                list_sign_detail.setVisibility(View.GONE);
                ll_no_sign.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the title-bar menu between full opacity with an enabled layout and half opacity
     * with a disabled one; any exception from these calls is swallowed, so the toggle never breaks
     * loading.
     */
    private void setShowMore(boolean isVisibility) {
        try {
            if (isVisibility) {
                titleView.getRightImageView().setAlpha(1f);
                titleView.getRightLayout().setEnabled(true);
            } else {
                titleView.getRightImageView().setAlpha(0.5f);
                titleView.getRightLayout().setEnabled(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Renders each record as a ranked row with avatar and name, reusing the rank-item layout.
     */
    class QuanziSignHistoryAdapter extends MyBaseAdapter<QuanziSignHistoryResponse.Sign> {

        public QuanziSignHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as tag, so the view lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.view_signin_rank_item, null);
                holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.iv_image = (AvatarTextImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_myrank = (TextView) convertView.findViewById(R.id.tv_myrank);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuanziSignHistoryResponse.Sign item = list.get(position);
            holder.tv_name.setText(item.name);
            // The rank is the 1-based list position, so the first record shows 1 and the tenth
            // shows 10.
            holder.tv_rank.setText(String.valueOf(position + 1));
            // Rows here have no time to show, so the time field is always hidden.
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_image.setImage(context, ResServer.getUserHeadThumbnail(item.txpic), R.drawable.ic_default_avatar, 4, item.name, 12);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_rank;
            private AvatarTextImageView iv_image;
            private TextView tv_name;
            private TextView tv_myrank;
            private TextView tv_time;
        }
    }

    /**
     * 显示更多菜单项
     */
    public void showMoreMenuUI() {
        // The menu is built once and reused; export is switched on again before every show.
        if (moreMenuUI == null) {
            moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        }
        moreMenuUI.setShowExport(true);
        moreMenuUI.show();
    }

    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Export uses the calendar's current date, so it follows the day last selected, not
            // the initial createDate.
            if (view.getId() == R.id.lay_knowledge_menu_export) {
                String creatDate = my_calender_view.getDate();
                SignShareManager.export(QuanziSignHistoryActivity.this, creatDate, 4, groupId);
            } else {
                String title = "圈签到统计";
                // The text is built from the calendar's selected month and day, so it names the
                // day on screen.
                String content = groupName + "圈" + my_calender_view.selectorMonth + "月" + my_calender_view.selectorDay + "日签到统计,快来看看哦";
                // Only createDate and groupId are filled here, so groupName stays null in the
                // shared JSON.
                QuanziSignStatisticsActivity.ShareQuanSignInfo info = new QuanziSignStatisticsActivity.ShareQuanSignInfo();
                info.createDate = my_calender_view.getDate();
                info.groupId = groupId;
                String json = GsonUtils.toJson(info);
                String imgUrl = MyApplication.getApplication().getUserInfo().getTxpic();
                SignShareManager.shareSign(view, QuanziSignHistoryActivity.this, 7, imgUrl, title, content, json);
            }
            // The menu closes after either action.
            moreMenuUI.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the base class first, then to RedirectHelper so redirects started from
        // this screen are handled.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

}
