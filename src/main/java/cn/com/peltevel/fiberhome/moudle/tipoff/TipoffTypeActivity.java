/*
 * Lets the user pick a report reason before writing the report. initView reads the target id,
 * source and type from the Intent, and initData fetches the reason list from the server into the
 * adapter. Tapping a row opens TipoffActivity with the tapped reason and passes the same three
 * values through unchanged.
 */
package cn.com.peltevel.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REPORT_TYPE;
import cn.com.peltevel.fiberhome.http.response.ReportType;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * 举报类型选择
 */
public class TipoffTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Values for the type extra; TipoffActivity treats 2 as a chat-message report and any other
     * value as a normal report.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_QUANZI = 2;

    /**
     * Values for the source extra, copied unchanged into the report request.
     */
    public static final int SOURCE_COMMON = 1;
    public static final int SOURCE_QIYE = 2;

    private RequestCall call;
    private ListView mListView;
    private MyAdapter mAdapter;
    private String targetId;
    private int type;
    private int source;

    /**
     * The parameter order puts source before type, matching TipoffActivity.startActivity; initView
     * reads both back with a default of 1.
     */
    public static void startActivity(Context context, String targetId, int source, int type) {
        Intent intent = new Intent(context, TipoffTypeActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipofftype;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getIntExtra("type", 1);
        source = getIntent().getIntExtra("source", 1);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter = new MyAdapter(context));
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes straight into the adapter's list, which holds the server's reason list
        // once getData succeeds.
        TipoffActivity.startActivity(this, mAdapter.getItem(position), targetId, source, type);
    }

    public void getData() {
        showLoadingDialog();
        REPORT_TYPE request = new REPORT_TYPE();
        String requestString = gson.toJson(request);
        // Posts to the same URL that TipoffActivity uses for non-chat reports; only the request
        // body differs.
        call = MyHttpUtils.post(this, Servers.server_network_report, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, result);
                    ReportType response = GsonUtils.fromJson(result, ReportType.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Replaces the adapter's list with the reason list on code 0; a
                            // non-zero code shows the server message, and a null or unparsable
                            // reply leaves the list as it was.
                            mAdapter.setList(response.resultMap.reasonList);
                        } else {
                            ToastUtil.showShort(TipoffTypeActivity.this, response.message);
                        }
                    }
                }
            }
        });
    }

    class MyAdapter extends MyBaseAdapter<ReportType.ReportTypeBean> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is supplied, and its holder is kept
            // in the view tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_tipoff_item, null);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows only the reason's name.
            holder.tv_desc.setText(list.get(position).name);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_desc;
        }
    }
}
