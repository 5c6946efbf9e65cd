/*
 * Shows the users returned for one group invite, lets the current user toggle which of them to
 * keep, and submits the kept ones with an optional message. toActivity packs the extras. initView
 * wires the list to an InviteFeedAdapter, and initData reads the extras and calls getInviteFeed,
 * whose success callback fills listData and hands it to the adapter. Status-icon taps in the
 * adapter come back through upView, which flips an entry's selectorType and keeps selectorCount
 * and the confirm button in step. The confirm button opens judgeQuanzhu's dialog, which sends
 * every entry with selectorType 1 and finishes the activity on success.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.InviteFeedRequest;
import cn.com.peltevel.fiberhome.http.response.InviteFeedResponse;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFeedActivity extends BaseActivity {
    private Button btn_confirm;
    private String inviteId, groupId;
    private NoScrollListView lv_inviteList;
    private InviteFeedAdapter adapter;
    /**
     * Holds the same entry objects the adapter shows, because updateData copies only the
     * references; upView edits them here and then pushes the list again.
     */
    private List<InviteFeedResponse.InviteRejectInfo> listData = new ArrayList<>();
    /**
     * A value of 2 makes the adapter show each entry's reason; toActivity puts no enterType, so
     * launches through it read the default 1.
     */
    private int enterType;
    private int groupType;
    /**
     * Replaced by the number of returned entries on success, then raised or lowered by one per
     * toggle in upView; the confirm button is disabled when it reaches 0.
     */
    private int selectorCount = 12;
    private boolean isCompany;
    private long chatId;

    @Override
    protected int setContentViewResId() {
            return R.layout.activity_invite_feed;
        }

    @Override
    protected void initView () {

        addLeftReturnMenu();
        lv_inviteList = (NoScrollListView) findViewById(R.id.lv_inviteList);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        adapter = new InviteFeedAdapter(this);
        lv_inviteList.setAdapter(adapter);
        initListener();
    }


    @Override
    protected void initData () {
        Intent intent = getIntent();
        inviteId = intent.getStringExtra("inviteId");
        enterType = intent.getIntExtra("enterType", 1);
        groupId = intent.getStringExtra("groupId");
        groupType = intent.getIntExtra("groupType", 2);
        chatId = intent.getLongExtra("chatId",0);
        // The group kind decides which server getInviteFeed posts to.
        isCompany = QuanZiGroup.isCompany(groupType);
        getInviteFeed();
    }
    /**
     * Set from the response; 1 disables the confirm button here and every row in the adapter.
     */
    private int isConfirm;

    private void initListener () {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeQuanzhu();
            }
        });
    }

    /**
     * 获取反馈信息
     */
    private void getInviteFeed () {
        InviteFeedRequest request = new InviteFeedRequest();
        request.id = inviteId;
        String url;
        if(isCompany){
            url = Servers.server_network_group;
        }else{
            url = CommonServer.server_network_group;
        }
        showLoadingDialog();
        new YQNetWork(this,url, false).postRequest(true, true, request, new YQNetCallBack<InviteFeedResponse>() {
            @Override
            public void onSuccess (InviteFeedResponse response) {
                // Uses btn_confirm and adapter, so initView must have run before this callback
                // fires.
                btn_confirm.setVisibility(View.VISIBLE);
                listData = response.resultMap.userList;
                isConfirm = response.resultMap.isConfirm;
                selectorCount = listData.size();
                adapter.updateData(listData, enterType, isConfirm);
                if(isConfirm == 1){
                    btn_confirm.setEnabled(false);
                }
            }

            @Override
            public void onError (int errorId, String errorMsg) {
            }

            @Override
            public void onFinish () {
                dismissLoadingDialog();
            }

            @Override
            public InviteFeedResponse parse (String data) {
                // parse turns the raw JSON into the response object before onSuccess receives it.
                Log.i("TAG","jsonStr="+data);
                return GsonUtils.fromJson(data, InviteFeedResponse.class);
            }
        });
    }

    /**
     * 条目点击事件
     * @param id
     * @param selectorType
     */
    public void  upView(int id, int selectorType){
        // Only the entry whose id matches is changed; selectorType 1 and 2 swap, and any other
        // value is left as it is.
        for (InviteFeedResponse.InviteRejectInfo inviteRejectInfo : listData) {
            if(inviteRejectInfo.id == id){
                if(selectorType == 1){
                    inviteRejectInfo.selectorType = 2;
                }else if(selectorType == 2){
                    inviteRejectInfo.selectorType = 1;
                }
            }
        }
        // The adapter keeps its own list, so it must be refreshed after the edit for the icons to
        // change.
        adapter.updateData(listData, enterType, isConfirm);
        // selectorType here is the value before the toggle: 2 means the entry has just become
        // selected, and 1 means it has just been deselected. For example, three entries give
        // selectorCount 3, and deselecting all three runs 3, 2, 1, 0, with the last step disabling
        // the button.
        if(selectorType == 2){
            selectorCount ++ ;
            btn_confirm.setEnabled(true);
        }else if(selectorType == 1){
            selectorCount -- ;
            if(selectorCount == 0){
                btn_confirm.setEnabled(false);
            }
        }
    }

    /**
     * 弹出确认对话框，提交选中的成员
     */
    private void judgeQuanzhu(){
        final Dialog dialog = DialogUtil.showInviteDialog(this);
        final EditText etContent = (EditText)dialog.findViewById(R.id.et_content);
        Button btCancel = (Button)dialog.findViewById(R.id.btn_cancel);
        Button btConfirm = (Button)dialog.findViewById(R.id.btn_confirm);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optional message is trimmed before it is sent.
                String content = etContent.getText().toString().trim();
                List<Response073.UserInfo> list = new ArrayList<>();
                // Collects only the entries currently marked 1 (selected); their numeric ids are
                // sent as strings.
                for (InviteFeedResponse.InviteRejectInfo user : listData) {
                    if(user.selectorType == 1){
                        Response073.UserInfo tmp = new Response073.UserInfo(String.valueOf(user.id),user.name);
                        list.add(tmp);
                    }
                }
                // The loading dialog spans the request through onStart and onFinish; only
                // onSuccess closes this activity.
                AddQuanMemberBaseActivity.requestInviteMemberConfirm(userId,groupId,groupType,content,inviteId,list,
                        new ResponseCommonCallBack() {
                            @Override
                            public void onStart() {
                                showLoadingDialog();
                            }
                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess() {
                                finish();
                            }

                        });
                // The input dialog closes as soon as the request starts, without waiting for its
                // result.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the screen for one invite; chatId is passed as an extra and is only read into a
     * field.
     */
    public static void toActivity(Context context,String inviteId, String groupId,int groupType,long chatId){
        Intent intent = new Intent(context,InviteFeedActivity.class);
        intent.putExtra("inviteId",inviteId);
        intent.putExtra("groupId",groupId);
        intent.putExtra("groupType",groupType);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }
}
