/*
 * Shows group management options: the invite-confirmation switch and an entry to owner assignment.
 * initData reads groupid, isCompany, isComfirm (true when absent) and members from the intent and
 * sets the switch from isComfirm. A switch change that differs from isComfirm is checked against
 * the group's owner. For the owner, setInviteStatus posts the new value to the server; for anyone
 * else the switch is put back. isComfirm changes only when the server accepts, and a failure
 * resets the switch to it.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ConfirmInviteRequest;
import cn.com.peltevel.fiberhome.http.response.ConfirmInviteResponse;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;

/**
 * function:圈子管理页面
 */
public class GroupManagerActivity extends BaseActivity {

    private String groupid;
    private boolean isCompany;
    private TextView tvArthorityChange;
    private RelativeLayout rl_invite;
    private ArrayList<Response079.QuanInfo> mMembers;
    private Switch quanToggleInvite;
    /**
     * Last value the server accepted, or the intent's value; the switch differs from it only while
     * a change is pending or being rolled back.
     */
    private boolean isComfirm;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quan_manager;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        quanToggleInvite = (Switch) findViewById(R.id.quan_toggle_invite);
        tvArthorityChange = (TextView) findViewById(R.id.tv_arthority_change);
        //是否允许被邀请确认Button 监听
        quanToggleInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Callbacks from initData's setChecked and from rollbacks match isComfirm and are skipped.
                if (isChecked == isComfirm) {
                    return;
                }
                //也要校验是不是群创建者
                if (checkPermission()) {
                    if (isChecked != isComfirm) {
                        setInviteStatus(isChecked);
                    }
                } else {
                    ToastUtil.showShort("你不是圈主,无法操作");
                    // Putting the switch back makes isChecked equal isComfirm, so the re-entered
                    // callback returns at the first check. Example: isComfirm is true, a non-owner
                    // turns the switch off, the revert sets it true again and nothing is sent.
                    quanToggleInvite.setChecked(!isChecked);
                }
            }
        });
        //监听权限管理
        tvArthorityChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission()) {
                    GroupMemberSearchActivity.startActivityForOwnerAssign(context, groupid, isCompany);
                } else {
                    ToastUtil.showShort("你不是圈主,无法操作");
                }
            }
        });
        rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
        // The invite row and its description start hidden, and nothing here shows them.
        rl_invite.setVisibility(View.GONE);//默认隐藏起来
        findViewById(R.id.tv_invite_desc).setVisibility(View.GONE);//默认隐藏起来
    }

    /**
     * 检查本地权限
     */
    private boolean checkPermission() {
        // Compares the current user's id with the owner of the group held by the chat SDK's local
        // group manager; groupid must already be set by initData.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupid);
        return EmUserHelper.getInstance().getUserSelf().getUserId().equals(group.getOwner());
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        groupid = intent.getStringExtra("groupid");
        isCompany = intent.getBooleanExtra("isCompany", false);
        isComfirm = intent.getBooleanExtra("isComfirm", true);

        mMembers = (ArrayList<Response079.QuanInfo>) getIntent().getSerializableExtra("members");
        if (isComfirm) {
            quanToggleInvite.setChecked(true);
        } else {
            quanToggleInvite.setChecked(false);
        }
        Log.i("TAG", "isCompany=" + isCompany);

    }

    /**
     * 是否同意被邀请
     */
    private void setInviteStatus(final boolean toggleStatus) {
        ConfirmInviteRequest request = new ConfirmInviteRequest();
        request.isConfirm = toggleStatus;
        request.id = groupid;

        String url;
        // Company groups post to the Servers address, others to the CommonServer one.
        if (isCompany) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<ConfirmInviteResponse>() {
            @Override
            public void onSuccess(ConfirmInviteResponse response) {
                // The toast follows the old value: false means the switch was just turned on.
                if(!isComfirm){
                    ToastUtil.showShort("开启成功");
                }else{
                    ToastUtil.showShort("关闭成功");
                }
                // Flipped only on success. Example: false becomes true, and result code 100
                // carries true back to the caller.
                isComfirm=!isComfirm;
                setResult(100, new Intent().putExtra("isComfirm", isComfirm));

                // Long.valueOf requires groupid to be a decimal number and throws
                // NumberFormatException otherwise.
                ChatHelper.insertAndRefreshNewNoticeChat(response.resultMap.noticemsg, response.resultMap.createdate, Long.valueOf(groupid), 11);
            }

            @Override
            public void onError(int code, String message) {
                // Resets the switch to isComfirm; since the values then match, the listener
                // returns without a new request.
                if (!isComfirm) {
                    quanToggleInvite.setChecked(false);
                    ToastUtil.showShort("开启失败");
                } else {
                    quanToggleInvite.setChecked(true);
                    ToastUtil.showShort("关闭失败");
                }
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened before the request.
                dismissLoadingDialog();
            }

            @Override
            public ConfirmInviteResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                // Turns the raw JSON into the response whose resultMap feeds the notice chat on
                // success.
                return GsonUtils.fromJson(jsonStr, ConfirmInviteResponse.class);
            }
        });

    }
}
