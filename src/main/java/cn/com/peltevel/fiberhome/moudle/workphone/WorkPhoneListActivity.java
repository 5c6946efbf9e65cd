/*
 * Every onResume reloads two things: the free time left, via WorkPhoneUtils (its cache or APP161),
 * and the call list via Request164. The list replaces the shared records field, which both
 * RecordAdapter and the row click listener read by position. A tap starts
 * PhoneOutPageActivity.callOut. Hanging up there resets the WorkPhoneUtils cache, so coming back
 * here fetches a fresh remaining time. The first record with missed calls is saved under
 * "last_miss_call", which WorkPhoneUtils.getLastMissCall reads.
 */
package cn.com.peltevel.fiberhome.moudle.workphone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.RequestContants;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request164;
import cn.com.peltevel.fiberhome.http.response.Response164;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作电话: the free call time left this month and the recent calls (APP164), newest first; a tap
 * calls that person again. Seeing the list marks its newest missed call read.
 */
public class WorkPhoneListActivity extends BaseActivity {
    /**
     * Owned by the activity and only replaced in the APP164 success callback; list positions match
     * row positions because the ListView has no header.
     */
    private final List<Response164.CallRecord> records = new ArrayList<Response164.CallRecord>();
    private BaseAdapter adapter;
    private TextView txLeftTime;
    private TextView txEmpty;

    public static void into(Activity activity) {
        activity.startActivity(new Intent(activity, WorkPhoneListActivity.class));
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_work_phone_list;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("工作电话");
        txLeftTime = (TextView) findViewById(R.id.tx_left_time);
        txEmpty = (TextView) findViewById(R.id.tx_empty);
        ListView list = (ListView) findViewById(R.id.list_records);
        adapter = new RecordAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Response164.CallRecord r = records.get(position);
                // contacterid becomes the calledId; an empty mobile is passed through unchanged.
                PhoneOutPageActivity.callOut(WorkPhoneListActivity.this, r.contacterid, r.txpic, r.name, r.mobile);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume, not initData, so the time shown reflects a call just made.
        WorkPhoneUtils.getLeftTime(this, new WorkPhoneUtils.LeftTimeCallback() {
            @Override
            public void callback(long leftTime) {
                // The time is given in seconds; for example 754 shows as 12分34秒.
                txLeftTime.setText("本月剩余免费通话时长：" + leftTime / 60 + "分" + leftTime % 60 + "秒");
            }
        });
        Request164 request = new Request164();
        request.msgId = RequestContants.APP164;
        // A missing user sends a null userId instead of failing.
        request.userId = MyApplication.getApplication().getUserInfo() == null ? null : MyApplication.getApplication().getUserInfo().id;
        // An empty condition applies no filter to the query.
        request.condition = "";
        new YQNetWork(this, Servers.server_network_call).postRequest(request, new YQNetCallBack<Response164>() {
            @Override
            public void onSuccess(Response164 result) {
                super.onSuccess(result);
                // The list is cleared before refilling so a reload replaces rows instead of
                // appending. A reply without resultMap or objList leaves the list empty and shows
                // the empty hint.
                records.clear();
                if (result.resultMap != null && result.resultMap.objList != null) {
                    records.addAll(result.resultMap.objList);
                }
                // Only the first record with missednum > 0, in server order, is stored, as name +
                // " " + datecreated. With no missed record the saved value is left as it was.
                for (Response164.CallRecord r : records) {
                    if (r.missednum > 0) {
                        PreferenceUtils.setPrefString(WorkPhoneListActivity.this, "last_miss_call", r.name + " " + r.datecreated);
                        break;
                    }
                }
                txEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old view, and every field below is set again, so no old
            // data carries over.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_work_phone_record, parent, false);
            }
            Response164.CallRecord r = records.get(position);
            AvatarTextImageView head = (AvatarTextImageView) convertView.findViewById(R.id.img_head);
            head.setImage(WorkPhoneListActivity.this, ResServer.getUserHeadThumbnail(r.txpic), R.drawable.ic_default_avatar, 22, r.name, 14);
            TextView name = (TextView) convertView.findViewById(R.id.tx_name);
            // For example, num 3 shows as "name(3)"; a single call shows the bare name.
            name.setText(r.num > 1 ? r.name + "(" + r.num + ")" : r.name);
            // The colour is set both ways so a recycled red row turns dark again for a record
            // without missed calls.
            name.setTextColor(r.missednum > 0 ? 0xFFE53935 : 0xFF333333);
            ((TextView) convertView.findViewById(R.id.tx_mobile)).setText(r.mobile);
            ((TextView) convertView.findViewById(R.id.tx_time)).setText(r.datecreated);
            return convertView;
        }
    }
}
