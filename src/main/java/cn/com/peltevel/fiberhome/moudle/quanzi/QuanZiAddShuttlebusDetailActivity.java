/*
 * Shows one shuttle bus route and lets the user join its chat group. initData reads the
 * "shuttleId" extra and requests the route details. initMyData fills the title, the times, the
 * driver and license texts and the stop list from the first route returned. It also stores
 * shuttleGroupId, which the join menu needs, and the driver name and phone arrays, which the call
 * button needs. The join menu stays hidden until the details arrive and show that the user is not
 * yet in the group. A successful join closes this and related screens and opens the group chat.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.CallAdapter;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request024;
import cn.com.peltevel.fiberhome.http.response.Response024;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.HandleEmError;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加班车圈--班车详情
 */
public class QuanZiAddShuttlebusDetailActivity extends BaseActivity {

    /**
     * Holds the stop list, whose ListView sits inside this ScrollView.
     */
    private ScrollView scrollView;
    private TextView txWayinfoStart, txWayinfoEnd, txTime, txCaptain, txLicense;
    private ListView listShuttlebusWay;
    private View viewWayinfoDevider;
    private View layCallCaptain;
    private String shuttleId;
    /**
     * Stops parsed from the route's "-"-separated way string; the stop adapter reads it directly,
     * so it is refilled in place rather than replaced.
     */
    private final List<String> wayList = new ArrayList<>();
    /**
     * Set only by initMyData; requestJoinShuttlebus relies on it, which is why the join menu
     * appears only after the details load.
     */
    private String shuttleGroupId;
    private Button rightMenu;
    /**
     * Driver names and phones split on SPILT_CHARACTER by convertDriverMessage; entries are
     * matched by index when a driver is picked in the call dialog.
     */
    private String[] drivers;
    private String[] deiverphones;
    /**
     * Display text built by convertDriverMessage, with "·" between entries and line breaks
     * inserted.
     */
    private String driverConvertedInfo;
    private String licensesConvertedInfo;
    private final String SPILT_CHARACTER = "/";//服务端返回的拼接字符

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_shuttlebus_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        rightMenu = titleView.createTextMenu(this, R.string.join, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestJoinShuttlebus();
            }
        });
        titleView.addRightMenu(this, rightMenu);
        // Hidden until initMyData knows whether the user has already joined the group.
        rightMenu.setVisibility(View.GONE);
        txWayinfoStart = (TextView) findViewById(R.id.tx_wayinfo_start);
        txWayinfoEnd = (TextView) findViewById(R.id.tx_wayinfo_end);
        txTime = (TextView) findViewById(R.id.tx_time);
        txCaptain = (TextView) findViewById(R.id.tx_captain);
        txLicense = (TextView) findViewById(R.id.tx_license);
        viewWayinfoDevider = findViewById(R.id.view_wayinfo_devider);
        layCallCaptain = findViewById(R.id.lay_call_captain);
        listShuttlebusWay = (ListView) findViewById(R.id.list_shuttlebus_way);
        listShuttlebusWay.setAdapter(adapter);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted so the scroll runs after the first layout pass, leaving the screen at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void initData() {
        shuttleId = getIntent().getStringExtra("shuttleId");
        requestShuttlebusDetailInfo(false);
    }

    /**
     * Joins the group behind shuttleGroupId; on failure the exception is read as a
     * HyphenateException to get an error text for the toast.
     */
    private void requestJoinShuttlebus() {
        showLoadingDialog();
        GroupHelper.joinBusGroup(shuttleGroupId, new GroupHelper.CallBack<String>() {
            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                final String errDesc = HandleEmError.getErrDesc((HyphenateException) e);
                ToastUtil.showShort(errDesc);
            }

            @Override
            public void onSuccess(String value) {
                dismissLoadingDialog();
                ToastUtil.showShort("加入班车圈成功");
                // close it self和关闭群组详情等界面
                ActivityCollector.finishActivity(QuanZiAddShuttlebusListActivity.class);
                ActivityCollector.finishActivity(QuanZiAddShuttlebusDetailActivity.class);
                ActivityCollector.finishActivity(GroupInfoActivity.class);
                ActivityCollector.finishActivity(NewChatActivity.class);

                NewChatActivity.startAct(context, 2, shuttleGroupId);
            }
        });
    }

    /**
     * Dismisses the loading dialog on every response; a null or unparseable response shows nothing
     * more, and a non-zero code shows the server's message.
     */
    private void requestShuttlebusDetailInfo(boolean isCache) {
        Request024 req = new Request024();
        req.shuttleId = this.shuttleId;
        showLoadingDialog("查询中");
        MyHttpUtils.post(isCache, Servers.server_network_huanxin, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String response) {
                dismissLoadingDialog();
                if (response != null) {
                    Response024 response024 = GsonUtils.fromJson(response, Response024.class);
                    if (response024 != null) {
                        if (response024.code == 0) {
                            // Only the first route in routeDetails is shown.
                            initMyData(response024.resultMap.routeDetails.get(0));
                        } else {
                            showToast(response024.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Joins each split list with "·" and adds a line break after certain entries, then strips the
     * leading "·". Driver names break after each index divisible by 4 other than the first and
     * last, so the first line holds five names and later lines four. For example "A/B/C/D/E/F"
     * gives "A·B·C·D·E" then "F". Licenses break on even indices, so "X/Y/Z/W" gives "X·Y·Z" then
     * "W". split always returns at least one element, so the substring always has a "·" to remove.
     */
    private void convertDriverMessage(String carhead, String carheadphone, String license) {
        drivers = carhead.split(SPILT_CHARACTER);
        deiverphones = carheadphone.split(SPILT_CHARACTER);
        driverConvertedInfo = "";
        for (int i = 0; i < drivers.length; i++) {
            driverConvertedInfo += ("·" + drivers[i]);
            if (i != 0 && i != drivers.length - 1) {
                if (i % 4 == 0) {
                    driverConvertedInfo += "\n";
                }
            }
        }
        driverConvertedInfo = driverConvertedInfo.substring("·".length());

        String[] licenses = license.split(SPILT_CHARACTER);
        licensesConvertedInfo = "";
        for (int i = 0; i < licenses.length; i++) {
            licensesConvertedInfo += ("·" + licenses[i]);
            if (i != 0 && i != licenses.length - 1) {
                if (i % 2 == 0) {
                    licensesConvertedInfo += "\n";
                }
            }
        }
        licensesConvertedInfo = licensesConvertedInfo.substring("·".length());
    }

    private void initMyData(final Response024.BusInfo busInfo) {
        // A missing group id is treated as a failed lookup, because joining needs it.
        if (busInfo == null || TextUtils.isEmpty(busInfo.groupid)) {
            showToast("班车信息查询失败");
            return;
        }
        shuttleGroupId = busInfo.groupid;
        boolean isJoinedGroup = GroupHelper.isJoinedBusGroup(busInfo.groupid);
        if (isJoinedGroup) {
            if (rightMenu != null) {
                // INVISIBLE keeps the menu's space in the title bar; the menu starts as GONE in
                // initView.
                rightMenu.setVisibility(View.INVISIBLE);
            }
        } else {
            if (rightMenu != null) {
                rightMenu.setVisibility(View.VISIBLE);
            }
        }
        wayList.clear();
        // A way of "A-B-C" yields the stops A, B and C; the first and last become the start and
        // end texts below.
        wayList.addAll(Arrays.asList(busInfo.way.split("-")));
        titleView.setTitle(busInfo.carnum + " 号班车");
        txTime.setText("发车时间： AM " + busInfo.moring + " /PM " + busInfo.night);

        convertDriverMessage(busInfo.carhead, busInfo.carheadphone, busInfo.license);

        txCaptain.setText(driverConvertedInfo);
        txLicense.setText(licensesConvertedInfo);
        if (wayList.size() > 0) {
            txWayinfoStart.setText(wayList.get(0));
        }
        // The divider and end text are set only when there are at least two stops, so a one-stop
        // route shows only its start.
        if (wayList.size() > 1) {
            viewWayinfoDevider.setVisibility(View.VISIBLE);
            txWayinfoEnd.setText(wayList.get(wayList.size() - 1));
        }
        layCallCaptain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two drivers, the whole unsplit carheadphone string is dialed
                // directly. Otherwise a dialog lists each driver with a phone, and the tapped
                // position picks the number from deiverphones.
                if (drivers.length < 2) {
                    Intent intentCall = IntentUtil.callIntent(QuanZiAddShuttlebusDetailActivity.this, busInfo.carheadphone);
                    startActivity(intentCall);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuanZiAddShuttlebusDetailActivity.this);
                    final AlertDialog alertDialog = builder.create();
                    LinearLayout view = (LinearLayout) LayoutInflater.from(QuanZiAddShuttlebusDetailActivity.this).inflate(R.layout.dialog_listview, null);
                    ListView dialog_listview = (ListView) view.findViewById(R.id.dialog_listview);
                    CallAdapter callAdapter = new CallAdapter(QuanZiAddShuttlebusDetailActivity.this, deiverphones, drivers);
                    dialog_listview.setAdapter(callAdapter);
                    alertDialog.setView(view, 0, 0, 0, 0);
                    alertDialog.show();

                    dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            alertDialog.dismiss();
                            String callPhone = deiverphones[position];
                            Intent intentCall = IntentUtil.callIntent(QuanZiAddShuttlebusDetailActivity.this, callPhone);
                            startActivity(intentCall);
                        }
                    });

                }
            }
        });

        // Redraws the stop list from the refilled wayList.
        adapter.notifyDataSetChanged();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return wayList.size();
        }

        @Override
        public Object getItem(int position) {
            return wayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Each row holds one stop. The first-flag view is hidden on row 0 and the last-flag view
        // on the final row, so the route's two ends are marked differently from the middle stops.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_quanzi_add_shuttlebus_detail_part_way, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.viewFirstFlag = convertView.findViewById(R.id.view_first_flag);
                viewHolder.viewLastFlag = convertView.findViewById(R.id.view_last_flag);
                viewHolder.txWayPart = (TextView) convertView.findViewById(R.id.tx_part_way);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.viewFirstFlag.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            viewHolder.viewLastFlag.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            viewHolder.txWayPart.setText(wayList.get(position));
            return convertView;
        }

        class ViewHolder {
            View viewFirstFlag, viewLastFlag;
            TextView txWayPart;
        }

    };
}
