/*
 * Lets the user switch whether joining a group needs confirmation, and opens the member search
 * screen to transfer authority. initView finds the switch before initData sets it from the
 * launching intent's groupid, isCompany and isComfirm extras. A change posts only when the switch
 * differs from isComfirm, so programmatic setChecked calls send nothing. On success isComfirm
 * flips, result code 100 returns the new value, and a notice chat entry is inserted. isCompany
 * selects which server URL receives the request.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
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
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

public class QuanZiManagerActivity extends BaseActivity {

    private Switch quanToggleInvite;
    private TextView tvArthorityChange;
    private String groupid;
    private boolean isComfirm;
    private boolean isCompany;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quan_manager;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        quanToggleInvite = (Switch) findViewById(R.id.quan_toggle_invite);
        tvArthorityChange = (TextView) findViewById(R.id.tv_arthority_change);
        quanToggleInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: with isComfirm true, turning the switch off gives false != true and
                // posts a request. The rollback setChecked(true) in onError gives true == true, so
                // no request is sent.
                if (isChecked != isComfirm) {
                    setInviteStatus(isChecked);
                }
            }
        });

        // 点击全权限转让
        tvArthorityChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens member search in assign mode (isAssign true, isDelete false) for this
                // group; note that the key here is "groupId" while initData reads "groupid".
                Intent intent = new Intent(context, MemberSearchActivity.class);
                intent.putExtra("groupId", groupid);
                intent.putExtra("isCompany", isCompany);
                intent.putExtra("isDelete", false);
                intent.putExtra("isAssign", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        groupid = intent.getStringExtra("groupid");
        isCompany = intent.getBooleanExtra("isCompany", false);
        // Defaults to true when the extra is absent, so the switch then starts checked.
        isComfirm = intent.getBooleanExtra("isComfirm", true);
        if (isComfirm) {
            quanToggleInvite.setChecked(true);
        } else {
            quanToggleInvite.setChecked(false);
        }
        Log.i("TAG", "isCompany=" + isCompany);
    }


    /**
     * The request carries the desired state and the group id; the URL comes from Servers for
     * company groups and from CommonServer otherwise.
     */
    private void setInviteStatus(final boolean toggleStatus) {
        ConfirmInviteRequest request = new ConfirmInviteRequest();
        request.isConfirm = toggleStatus;
        request.id = groupid;
        String url;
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
                // The toast is chosen from the old value: isComfirm false means the switch was
                // just turned on.
                if (!isComfirm) {
                    ToastUtil.showShort("开启成功");
                } else {
                    ToastUtil.showShort("关闭成功");
                }
                // Flipped only after a successful response, and the new value is returned to the
                // caller with result code 100.
                isComfirm = !isComfirm;
                setResult(100, new Intent().putExtra("isComfirm", isComfirm));

                //确认邀请加人插入会话
                ChatHelper.insertAndRefreshNewNoticeChat(response.resultMap.noticemsg,response.resultMap.createdate,Long.valueOf(groupid),11);

            }

            @Override
            public void onError(int code, String message) {
                // Puts the switch back to match the unchanged isComfirm. The listener then sees
                // equal values and sends nothing.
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
                // Closes the loading dialog that was opened just before the post.
                dismissLoadingDialog();
            }

            @Override
            public ConfirmInviteResponse parse(String jsonStr) {
                // The raw JSON is logged, then parsed into ConfirmInviteResponse with Gson.
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, ConfirmInviteResponse.class);
            }
        });
    }
}
