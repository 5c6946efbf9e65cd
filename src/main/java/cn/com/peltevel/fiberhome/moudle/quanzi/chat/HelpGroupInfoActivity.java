/*
 * Shows the settings screen for one helper-type group chat: its icon, name and intro, a
 * do-not-disturb switch, a pin-to-top switch and a clear-history action. initData loads the local
 * group record named by the "groupid" extra and fills the views from it. It then asks the server
 * for the current name, intro and top state. The top switch is saved on the server first and
 * locally only after a successful answer, while do-not-disturb is saved only locally. The isFirst1
 * flag lets the code move the top switch itself without that change being sent back as a request.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.request.Request095;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情页
 */
public class HelpGroupInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Sent as text in every request but parsed to a long for local lookups, so it must be numeric
     * text or Long.parseLong throws.
     */
    private String groupid;// 圈子组ID
    private QuanZiGroup quanZiGroup;// 圈子

    private ImageView imgHelper;
    private TextView quanNameTV, quanIntroTV;

    private Switch quan_toggle_msg; // 消息免打扰
    private Switch quan_toggle_zhiding; // 置顶

    /**
     * Set wherever the code moves the top switch itself and a callback from that move must not
     * reach the server.
     */
    private boolean isFirst1; // 为 true 时跳过一次置顶开关的回调

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_help_group_info;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        imgHelper = (ImageView) findViewById(R.id.img_helper);
        quanNameTV = (TextView) findViewById(R.id.tx_group_name);
        quanIntroTV = (TextView) findViewById(R.id.tx_group_des);

        quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
        quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);
        // Both switches share this activity as listener, and onCheckedChanged tells them apart by
        // view id.
        quan_toggle_zhiding.setOnCheckedChangeListener(this);
        quan_toggle_msg.setOnCheckedChangeListener(this);

        findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hintStr = "确认清空此功能消息记录？";
                // Records are cleared only after the user confirms, and cancelling just closes the
                // dialog.
                final CommonDialog hint = new CommonDialog(HelpGroupInfoActivity.this);
                hint.setContentText(hintStr).setComfirmText("确认").setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hint.dismiss();
                        requestClearData();
                    }
                }).setCancelText("取消").show();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        groupid = intent.getStringExtra("groupid");
        // 获取该圈子信息
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
        // Without a local record there is nothing to show, so the screen closes at once and no
        // request is made.
        if (quanZiGroup == null) {
            finish();
        } else {
            // Only the two helper types get an icon, and any other type keeps the layout's default
            // image.
            if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP) {
                imgHelper.setImageResource(R.drawable.ic_horn);
            } else if (quanZiGroup.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                imgHelper.setImageResource(R.drawable.ic_sign_helper);
            }
            quan_toggle_msg.setChecked(quanZiGroup.isDonotDisturb());
            // Example: the stored top state is true, so the flag is true and setChecked(true)
            // fires onCheckedChanged, which clears the flag instead of calling request025. When
            // the stored state is false the flag stays false, so the next real toggle goes to the
            // server.
            isFirst1 = quanZiGroup.isPlacedTop();
            quan_toggle_zhiding.setChecked(quanZiGroup.isPlacedTop());
            // The creator name shows until requestData replaces it with the server's group name.
            quanNameTV.setText(quanZiGroup.getCreateName());

            requestData();// 处理请求
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.quan_toggle_zhiding) {
            // A pending skip is used once and cleared. Otherwise the new value goes to the server,
            // and the local record changes only when the server answers.
            if (isFirst1) {
                isFirst1 = false;
            } else {
                request025(isChecked);
            }
        } else if (buttonView.getId() == R.id.quan_toggle_msg) {
            // Do-not-disturb makes no server call and is written straight to the local group
            // record.
            quanZiGroup.setDonotDisturb(isChecked);
            quanZiGroup.update(quanZiGroup.getId());
        }
    }

    // 置顶圈子
    private void request025(final boolean b) {
        showLoadingDialog("操作中");

        Request025 quest = new Request025();
        quest.msgId = "APP088";
        quest.id = groupid;
        quest.userId = userId;
        quest.isTop = b;

        String requestString = GsonUtils.toJson(quest);
        String url = Servers.server_network;
        // Company groups use the company server and all others use the common server, and each
        // request here makes the same choice.
        if(!quanZiGroup.isCompany()) {
            url = CommonServer.server_network;
        }

        MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (rc != null) {
                        if (rc.code == 0) {
                            // The switch usually already shows b from the user's tap, so setting
                            // it again should fire no new callback, and the local record then
                            // stores the new top state.
                            quan_toggle_zhiding.setChecked(b);
                            quanZiGroup.setPlacedTop(b);
                            quanZiGroup.update(quanZiGroup.getId());
                        } else {
                            // On failure the switch goes back to !b. The flag is set first so that
                            // this reverting callback is not sent as a new request, and then the
                            // server's message is shown.
                            if (quan_toggle_zhiding.isChecked() == b) {
                                isFirst1 = true;
                                quan_toggle_zhiding.setChecked(!b);
                            }
                            ToastUtil.showShort(context, rc.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求清空记录数据
     */
    private void requestClearData() {
        Request095 request = new Request095();
        request.msgId = "APP095";
        request.userId = userId;
        request.groupId = groupid;
        String requestString = GsonUtils.toJson(request);

        showLoadingDialog("删除中");
        String url = Servers.server_network;
        if(!quanZiGroup.isCompany()) {
            url = CommonServer.server_network;
        }

        MyHttpUtils.post(false,this, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result counts as a failure, while a result that cannot be parsed ends
                // with no message.
                if (result == null) {
                    showToast("删除失败");
                } else {
                    Response096 resp = GsonUtils.fromJson(result, Response096.class);

                    if (resp != null) {
                        if (resp.code == 0) {
                            // Success takes the join date from the server and blanks every
                            // last-message field and the unread count, so the record keeps no
                            // preview of the cleared messages.
                            quanZiGroup.setJoinDate(resp.resultMap.createdate);
                            // 重置当前圈子消息的相关数据
                            quanZiGroup.setUnread(0);// 未读数量
                            quanZiGroup.setLastChatid(0L);// 最后一条数据id
                            quanZiGroup.setLastMessageContent("");// 最后一条数据内容
                            quanZiGroup.setLastMessageType(0);// 最后一条数据的类型
                            quanZiGroup.setLastMessageDate("");// 最后一条数据的发送时间
                            quanZiGroup.setLastUserName("");// 最后一条数据的发送人的姓名
                            quanZiGroup.setLastUserId(0L);// 最后一条数据的发送人
                            quanZiGroup.setLastUserPic("");// 最后一条数据发送人的头像
                            quanZiGroup.setLastMessageSendState(0);// 最后一条数据发送的状态
                            quanZiGroup.update(quanZiGroup.getId());

                            // 清空该组的聊天的消息记录
                            QuanZiController
                                    .clearQuanZiMessageByGroupId(Long.parseLong(groupid));

                            showToast("记录删除成功");
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });

    }

    private void requestData() {

        Request007 request007 = new Request007();
        request007.msgId = "APP079";
        request007.id = groupid;
        // The ids list carries only the current user.
        List<String> temp = new ArrayList<>();
        temp.add(userId);
        request007.ids = temp;
        String requestString = GsonUtils.toJson(request007);
        String url;
        // This request uses the group endpoint of whichever server matches the group kind.
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }

        MyHttpUtils.post(true, true, this, url, requestString, new MyHttpUtils.RequestCallback() {
            @SuppressLint("NewApi")
            @Override
            public void success(String result) {
                dismissLoadingView();
                if (result != null) {
                    Response079 response = GsonUtils.fromJson(result, Response079.class);
                    if (response != null) {
                        if (response.code == 0) {

                            // Views are updated only while the activity is still alive, because
                            // the answer can arrive after the activity has closed.
                            if (!isActDestroyed) {
                                quanNameTV.setText(response.resultMap.name);
                                quanIntroTV.setText(response.resultMap.intro);

                                // The server's top state replaces the stored one. Setting true
                                // calls request025(true) if the switch was off and no skip is
                                // pending. The flag is cleared before setting false, so if the
                                // switch was on, that change is not skipped and request025(false)
                                // is sent.
                                if (response.resultMap.isTop) {
                                    quan_toggle_zhiding.setChecked(true);
                                } else {
                                    isFirst1 = false;
                                    quan_toggle_zhiding.setChecked(false);
                                }
                            }

                        } else {
                            // Error codes show the server's message and leave the views as they
                            // are.
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });

    }

    public static void toActivity(Context context, String groupId) {
        // A null context starts nothing, and the id travels as the "groupid" extra that initData
        // reads.
        if (context != null) {
            Intent intent = new Intent(context, HelpGroupInfoActivity.class);
            intent.putExtra("groupid", groupId);
            context.startActivity(intent);
        }
    }
}
