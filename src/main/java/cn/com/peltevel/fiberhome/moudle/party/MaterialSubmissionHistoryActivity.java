/*
 * Shows a user's submitted materials as a list of dates and material type names. Loading runs in a
 * fixed order: initData reads the userId extra and fetches the attachment type list first. Only
 * when that list is non-empty is it stored in the static typelist and loadData called to fetch the
 * user's application records. Each row resolves its type name against typelist, so names can only
 * appear once the types are loaded. Tapping a row opens MaterialDetailsActivity for that record.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QRY_APPLY_ATTACH_TYPE;
import cn.com.peltevel.fiberhome.http.request.RequestQryPartyApplyInfo;
import cn.com.peltevel.fiberhome.http.response.AttachTypeResponse;
import cn.com.peltevel.fiberhome.http.response.QryPartyApplyInfoResponse;
import cn.com.peltevel.fiberhome.moudle.party.joinparty.MaterialDetailsActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

public class MaterialSubmissionHistoryActivity extends BaseActivity {
    private String userId;

    private ListView listView;

    /**
     * Static, so it is shared by every instance of this screen and outlives a single activity.
     * Each row's type name is looked up here.
     */
    public static List<AttachTypeResponse.TypeInfo> typelist;
    private List<QryPartyApplyInfoResponse.PartyApplyInfo> listData;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_material_submission_history;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listData stays null until the records arrive, so taps before then do nothing.
                if (null != listData) {
                    MaterialDetailsActivity.toActivity(context, listData.get(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("userId");
        getTypeList();
    }

    private MSAdapter adapter;

    private void getTypeList() {
        QRY_APPLY_ATTACH_TYPE request = new QRY_APPLY_ATTACH_TYPE();
        // Both requests go to the party server address through YQNetWork.
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<AttachTypeResponse>() {
            @Override
            public void onSuccess(AttachTypeResponse response) {
                // An empty or null type list stops the chain, so loadData never runs and the list
                // stays blank.
                if (null != response.resultMap.list && response.resultMap.list.size() > 0) {
                    typelist = response.resultMap.list;
                    loadData();
                }
            }

            @Override
            public AttachTypeResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, AttachTypeResponse.class);
            }

            @Override
            public void onFinish() {
            }

            // Errors are left to the base callback's handling, and no retry is made.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
        });
    }

    private void loadData() {
        // The loading dialog opened here is closed in onFinish, which runs after both success and
        // failure.
        showLoadingDialog();
        RequestQryPartyApplyInfo request = new RequestQryPartyApplyInfo();
        request.userId = userId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(request, new YQNetCallBack<QryPartyApplyInfoResponse>() {
            @Override
            public QryPartyApplyInfoResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, QryPartyApplyInfoResponse.class);
            }

            @Override
            public void onSuccess(QryPartyApplyInfoResponse result) {
                super.onSuccess(result);
                // listData and the new adapter share the same list object, so the click handler
                // and the rows index the same records. Each load installs a fresh adapter.
                listData = result.resultMap.list;
                listView.setAdapter(adapter = new MSAdapter(result.resultMap.list, MaterialSubmissionHistoryActivity.this));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    private static final class MSHolder {
        TextView dateTV;
        TextView nameTV;
    }

    private class MSAdapter extends BaseAdapter {

        private List<QryPartyApplyInfoResponse.PartyApplyInfo> list;
        private Context context;

        public MSAdapter(List<QryPartyApplyInfoResponse.PartyApplyInfo> list, Context context) {
            this.list = list;
            this.context = context;

        }

        @Override
        public int getCount() {
            // A null record list counts as zero rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public QryPartyApplyInfoResponse.PartyApplyInfo getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position < getCount() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MSHolder holder = null;
            if (convertView == null) {
                // Passing the parent with attachToRoot false applies the row's layout params
                // without adding it to the list twice.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_submission_history, parent, false);
                holder = new MSHolder();
                holder.dateTV = convertView.findViewById(R.id.item_date);
                holder.nameTV = convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (MSHolder) convertView.getTag();
            }
            QryPartyApplyInfoResponse.PartyApplyInfo applyInfo = getItem(position);
            holder.dateTV.setText(DateUtil.toCommentTime(applyInfo.createdate));
            // Recycled rows keep their old text, so the name is cleared before the lookup. A
            // record whose type matches no entry then shows blank.
            holder.nameTV.setText("");
            if (null != typelist) {
                // The loop does not stop at the first match, so when two entries share a type, the
                // later entry's name is the one shown.
                for (int i = 0; i < typelist.size(); i++) {
                    if (applyInfo.type == typelist.get(i).type) {
                        holder.nameTV.setText(typelist.get(i).name);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * A null context is ignored and nothing is started. The userId travels as a string extra that
     * initData reads back.
     */
    public static void toActivity(Context context, String userId) {
        if (null != context) {
            Intent intent = new Intent(context, MaterialSubmissionHistoryActivity.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }
}
