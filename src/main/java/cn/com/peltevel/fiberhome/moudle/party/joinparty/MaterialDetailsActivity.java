/*
 * Shows one party-application material record. The user's name, the record's date and its type
 * come from the intent extra and a shared type list. A network request then fills in the full name
 * and the material image URLs. initData relies on the views that initView looks up. requestData
 * posts the record id and, on a successful response, appends each returned URL to listUrl and
 * binds that list to a MaterialDetailsAdapter in the grid. Tapping a grid cell opens
 * MaterialPhotoBrowseActivity with the same URL list and the tapped index.
 */
package cn.com.peltevel.fiberhome.moudle.party.joinparty;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.NoScrollGridView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestQryPartyApplyInfoDetail;
import cn.com.peltevel.fiberhome.http.response.QryPartyApplyInfoDetailResponse;
import cn.com.peltevel.fiberhome.http.response.QryPartyApplyInfoResponse;
import cn.com.peltevel.fiberhome.moudle.party.MaterialSubmissionHistoryActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料详情
 */
public class MaterialDetailsActivity extends BaseActivity{

    private TextView tv_name;
    private TextView tv_fullparty;
    private TextView tv_date;
    private TextView tv_material_type;
    private NoScrollGridView gridview_data;

    /**
     * Record passed in by toActivity under the key partyApplyInfo. Its id drives the detail
     * request and its type picks the label shown.
     */
    private QryPartyApplyInfoResponse.PartyApplyInfo partyApplyInfo;

    private MaterialDetailsAdapter adapter;

    private int tvWidth = 0;
    private int textWidth;

    /**
     * Image URLs from the detail response, in response order. The grid adapter and the photo
     * browser both read this one list, so a cell's index is also its page index in the browser.
     */
    private ArrayList<String> listUrl = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_material_details;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_fullparty = (TextView) findViewById(R.id.tv_fullparty);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_material_type = (TextView) findViewById(R.id.tv_material_type);
        gridview_data = (NoScrollGridView) findViewById(R.id.gridview_data);

    }

    @Override
    protected void initData() {
        // If this extra is missing, the next lines throw, so the activity must be started with it,
        // as toActivity does.
        partyApplyInfo = (QryPartyApplyInfoResponse.PartyApplyInfo) getIntent().getSerializableExtra("partyApplyInfo");

        tv_name.setText(MyApplication.getApplication().getUserInfo().name);
        // Keeps the first ten characters of createdate. A value shorter than ten characters makes
        // substring throw.
        tv_date.setText(partyApplyInfo.createdate.substring(0, 10));

        // Matches the record's type against the shared list held by
        // MaterialSubmissionHistoryActivity. The loop does not stop at a hit, so if two entries
        // share a type the later name is shown. With no match or a null list, the label is left
        // unchanged.
        if (MaterialSubmissionHistoryActivity.typelist != null){
            for (int i = 0; i < MaterialSubmissionHistoryActivity.typelist.size(); i++) {
                if (partyApplyInfo.type == MaterialSubmissionHistoryActivity.typelist.get(i).type){
                    tv_material_type.setText(MaterialSubmissionHistoryActivity.typelist.get(i).name);
                }
            }
        }



        initListener();
        requestData();
    }

    private void initListener(){
        gridview_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped cell's index i equals its index in listUrl, so the browser opens on
                // that same image.
                startActivity(new Intent(context, MaterialPhotoBrowseActivity.class).putExtra("data", listUrl)
                    .putExtra("position", i));
            }
        });
    }

    private void requestData(){
        showLoadingDialog();
        RequestQryPartyApplyInfoDetail request = new RequestQryPartyApplyInfoDetail();
        // Only the record id is sent; the detail rows returned belong to that record.
        request.id = partyApplyInfo.id;

        String reqStr = GsonUtils.toJson(request);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();

                // Each nested check stops quietly on a null body, a nonzero code, a missing
                // resultMap or an empty list, and the grid then gets no adapter.
                if (result != null) {
                    Log.i("TAG", "QryPartyApplyInfoDetailResponse=" + result);
                    QryPartyApplyInfoDetailResponse resp = GsonUtils.fromJson(result, QryPartyApplyInfoDetailResponse.class);
                    if (resp.code == 0) {
                        if (resp.resultMap != null) {
                            List<QryPartyApplyInfoDetailResponse.PartyApplyInfo> partyApplyInfoList = resp.resultMap.list;

                            if (partyApplyInfoList != null && partyApplyInfoList.size() > 0) {
                                // This local hides the field of the same name. The full name is
                                // read from the first row only, while every row supplies one image
                                // URL.
                                QryPartyApplyInfoDetailResponse.PartyApplyInfo partyApplyInfo = partyApplyInfoList.get(0);

                                tv_fullparty.setText(partyApplyInfo.fullname);
                                for (int j = 0; j < partyApplyInfoList.size(); j++) {
                                    listUrl.add(partyApplyInfoList.get(j).url);
                                }

                                // The adapter stores this same listUrl reference rather than a
                                // copy, so the URLs appended above are exactly what it shows.
                                gridview_data.setAdapter(adapter = new MaterialDetailsAdapter(context, listUrl));
                            }
                        }
                    }
                }
            }
        });
    }

    private void setNewText(final String fullname){
        if (fullname != null) {
            tv_fullparty.setText(fullname);
            textWidth = (int) tv_fullparty.getPaint().measureText(fullname);  //文字宽度
            tv_fullparty.post(new Runnable() {
                @Override
                public void run() {
                    tvWidth = tv_fullparty.getMeasuredWidth();  //控件宽度
                    if (textWidth <= tvWidth) {
                        tv_fullparty.setText(fullname);
                    } else {
                        StringBuilder newStr = new StringBuilder();
                        //没有超出则不处理，超出则留前后
                        // 获取一共能容纳多少字节长度
                        int lenght = getLength(fullname, tvWidth);
                        if (lenght > 5) {
                            newStr.append(fullname.substring(0, lenght / 2 - 2));
                            newStr.append("...");
                            newStr.append(fullname.substring(fullname.length() - lenght / 2));
                            tv_fullparty.setText(newStr.toString());
                        } else {
                            tv_fullparty.setText(fullname);
                        }
                    }
                }
            });
        }
    }
    /**
     * 逐字增加测量，返回宽度达到 tvWidth 时的字符数，未达到则返回 1
     */
    private int getLength(String text, int tvWidth) {
        int lenght = 1;
        for (int i = 0; i < text.length(); i++) {
            // 截取的文字实际宽度
            int newTextWidth = (int) tv_fullparty.getPaint().measureText(text.substring(0, i));
            if (newTextWidth >= tvWidth) {
                return i;
            }
        }
        return lenght;
    }

    /**
     * 跳转到材料详情
     *
     * @param context
     * @param partyApplyInfo
     */
    public static void toActivity(Context context, QryPartyApplyInfoResponse.PartyApplyInfo partyApplyInfo) {
        // A null context does nothing. Otherwise the record is attached under the key that
        // initData reads back, so the two keys must stay identical.
        if (context != null) {
            Intent intent = new Intent(context, MaterialDetailsActivity.class);
            intent.putExtra("partyApplyInfo", partyApplyInfo);
            context.startActivity(intent);
        }
    }
}
