/*
 * Shows a request to add members to a circle and lets the user confirm it. initData reads the
 * extras written by toActivity, relabels the screen for chatType 22, and calls getInviteInfo.
 * getInviteInfo posts the invite id to a server picked by groupType and, on success, stores the
 * user list, status and inviter, fills the adapter, and shows the inviter header for chatType 19.
 * Tapping a row's icon goes through upView, which flips SELECTOR_TYPE and keeps selectorCount in
 * step with the confirm button's enabled state. Confirming sends the selected entries through
 * AddQuanMemberBaseActivity; on success it marks the originating chat message as handled,
 * refreshes the list, posts a notice-board event and closes.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.InviteInfoRequest;
import cn.com.peltevel.fiberhome.http.response.InviteInfoResponse;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBean;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 加圈申请详情
 */
@SuppressWarnings("ALL")
public class InviteDetailsActivity extends BaseActivity {

    private NoScrollListView lv_inviteList;
    private Button btn_confirm;
    private TextView tv_invite_name;
    private TextView tv_invite_count;
    private LinearLayout ll_cause;
    private TextView tv_cause;
    private ImageView iv_invite_head;
    private View view_header;

    /**
     * selector=1 选中; 2 未选中  ; 3  已加入或不能加入
     */

    private InviteAdapter adapter;

    /**
     * Holds the list from the last successful response and stays null until then. The adapter
     * holds the same InviteInfo objects, so SELECTOR_TYPE changes made by upView appear in both.
     */
    private List<InviteInfoResponse.InviteInfo> listData;

    private String inviteId;
    private String groupId;
    /**
     * Starts as "0" (pending) and is replaced by the response's status.
     */
    private String status = "0";
    /**
     * Count of entries with SELECTOR_TYPE 1. upView disables the confirm button when it drops to
     * zero.
     */
    private int selectorCount;
    private InviteInfoResponse.InviteUser inviterInfo;
    private int groupType;
    /**
     * Id of the chat message that opened this screen. On success that message's content is
     * rewritten.
     */
    private long chatId;
    /**
     * 19 shows the inviter header and 22 switches to join-request labels. It is 0 when the extra
     * is missing.
     */
    private int chatType;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_invite_details;
    }

    /**
     * initData uses btn_confirm and titleView, so the views must be bound here before initData
     * runs.
     */
    @Override
    protected void initView() {
        addLeftReturnMenu();
        view_header = findViewById(R.id.view_header);
        iv_invite_head = (ImageView) findViewById(R.id.iv_invite_head);
        iv_invite_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviterInfo != null) {
                    QuanZiInfoDetailActivity.into(context,
                            inviterInfo.id + "");
                }
            }
        });
        tv_invite_name = (TextView) findViewById(R.id.tv_invite_name);
        tv_invite_count = (TextView) findViewById(R.id.tv_invite_count);
        ll_cause = (LinearLayout) findViewById(R.id.ll_cause);
        tv_cause = (TextView) findViewById(R.id.tv_cause);
        lv_inviteList = (NoScrollListView) findViewById(R.id.lv_inviteList);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);


        // The adapter gets this activity as its context because InviteAdapter casts the context
        // back to call upView.
        adapter = new InviteAdapter(this);
        lv_inviteList.setAdapter(adapter);


        initListener();

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        inviteId = intent.getStringExtra("inviteId");
        groupId = intent.getStringExtra("groupId");
        // Defaults to 2 when missing. It picks the server in getInviteInfo and is passed on when
        // the members are invited.
        groupType = intent.getIntExtra("groupType", 2);
        chatId = intent.getLongExtra("chatId", 0);
        chatType = intent.getIntExtra("chatType", 0);
        // For a join request the button and title read 进圈 (enter circle) instead of the invitation
        // wording.
        if (chatType == 22) {
            btn_confirm.setText("确认进圈");
            titleView.setTitle("进圈申请详情");
        }


        getInviteInfo();

    }

    private void initListener() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only entries with SELECTOR_TYPE 1 are sent. Types [1, 2, 1, 3] yield the first
                // and third users, each with its id as a string.
                List<Response073.UserInfo> selectedUsers = new ArrayList<>();

                for (InviteInfoResponse.InviteInfo user : listData) {

                    if (user.SELECTOR_TYPE == 1) {
                        Response073.UserInfo tmp = new Response073.UserInfo(String.valueOf(user.id), user.name);
                        selectedUsers.add(tmp);
                    }
                }
                String id;
                String name;
                boolean isQrcode = false;
                // inviterInfo is filled from the response for every chatType. With chatType 22 the
                // current user is sent instead.
                if (chatType == 22) {
                    id = userId;
                    name = MyApplication.getApplication().getUserInfo().getName();
                    isQrcode = true;
                } else {
                    id = inviterInfo.id;
                    name = inviterInfo.name;
                }


                // btn_confirm is disabled in onStart and turned back on only in onFail, so after a
                // success it stays disabled.
                AddQuanMemberBaseActivity.inviteSelectedMembersToGroup(id, name, groupId,
                        groupType, inviteId, isQrcode, selectedUsers, new ResponseCommonCallBack() {
                            @Override
                            public void onStart() {
                                showLoadingDialog("添加中");
                                btn_confirm.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess() {
                                btn_confirm.setEnabled(false);
                                btn_confirm.setText("已确认");
                                // groupId and chatId locate the chat message that carried this
                                // notice. Its JSON content is parsed into InviteNoticeInfo, status
                                // is set to 1, and the content is written back. Long.valueOf
                                // throws NumberFormatException if groupId is not numeric.
                                QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(groupId), chatId);
                                Chat.InviteNoticeInfo info = GsonUtils.fromJson(qzcm.getContent(), Chat.InviteNoticeInfo.class);
                                info.status = 1;
                                qzcm.setContent(GsonUtils.toJson(info));
                                /**修改聊天记录*/
                                qzcm.save();
                                // After the save, the group's list entry is refreshed with this
                                // message's id, and a NoticeBoardEvent carrying the chat id is
                                // posted on the default EventBus before the screen closes.
                                QuanziListHelper.refreshNewMsg(Long.valueOf(groupId), qzcm.getId(), false);
                                EventBus.getDefault().post(new NoticeBean.NoticeBoardEvent(2, 2, chatId + ""));
                                finish();
                            }

                            @Override
                            public void onFail() {
                                btn_confirm.setEnabled(true);
                            }
                        });
            }
        });
    }


    /**
     * updateView
     *
     * @param id   被点击用户的id
     * @param type 当前类型
     */
    public void upView(int id, int type) {

        // Only the entry with a matching id changes: 1 becomes 2 and 2 becomes 1. Type 3 leaves it
        // as it is.
        for (InviteInfoResponse.InviteInfo inviteInfo : listData) {
            if (inviteInfo.id == id) {
                if (type == 1) {  // 选中改为未选中
                    inviteInfo.SELECTOR_TYPE = 2;
                } else if (type == 2) {  // 未选中改为选中
                    inviteInfo.SELECTOR_TYPE = 1;
                }
            }
        }
        // The adapter copies the list again and redraws, so the flipped icon shows at once.
        adapter.updateData(listData, status);
        // The counter follows the old type. A tap on an unselected row (2) adds one and enables
        // the button, and a tap on a selected row (1) subtracts one. With 2 selected, two taps on
        // selected rows bring it to 0 and disable the button. Type 3 changes nothing.
        if (type == 2) {
            selectorCount++;
            btn_confirm.setEnabled(true);
        } else if (type == 1) {
            selectorCount--;
            if (selectorCount == 0) {
                btn_confirm.setEnabled(false);
            }
        }
    }


    /**
     * 获取加圈申请列表数据
     */

    private void getInviteInfo() {
        InviteInfoRequest request = new InviteInfoRequest();
        request.id = inviteId;

        showLoadingDialog();
        String url;
        // Company groups post to Servers.server_network_group, and all other groups post to
        // CommonServer's address.
        if (QuanZiGroup.isCompany(groupType)) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        YQNetWork yqNetWork = new YQNetWork(InviteDetailsActivity.this, url, false);
        yqNetWork.postRequest(request, new YQNetCallBack<InviteInfoResponse>() {
            @Override
            public void onSuccess(InviteInfoResponse response) {

                btn_confirm.setVisibility(View.VISIBLE);
                listData = response.resultMap.userList;
                // The adapter needs this status, so the list is bound only after it is stored.
                status = response.resultMap.status;
                // The count starts at the number of entries whose SELECTOR_TYPE is 1.
                selectorCount = 0;
                // Entries the server marks as already selected count from the start. Types [1, 1,
                // 2] begin at 2.
                for (InviteInfoResponse.InviteInfo info : listData) {
                    if (info.SELECTOR_TYPE == 1) {
                        selectorCount++;
                    }
                }

                adapter.updateData(listData, status);


                // "1" means the request was already handled, so the button is locked with the
                // confirmed label. Other values leave the button as it was.
                if (status.equals("1")) {
                    btn_confirm.setText("已确认");
                    btn_confirm.setEnabled(false);
                }

                // The inviter header shows only for chatType 19.
                inviterInfo = response.resultMap.user;
                // setData runs only after listData is assigned, because it reports listData's
                // size.
                if (chatType == 19) {
                    setData(response.resultMap.user);
                    view_header.setVisibility(View.VISIBLE);
                } else {
                    view_header.setVisibility(View.GONE);
                }
            }


            @Override
            public void onError(int errorCode, String error_msg) {

            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened before the request was posted.
                dismissLoadingDialog();
            }

            @Override
            public InviteInfoResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, InviteInfoResponse.class);
            }
        });
    }

    private void setData(InviteInfoResponse.InviteUser inviteUser) {

        // Loads the inviter's avatar the same way the list rows load theirs: cropped, rounded,
        // with a placeholder.
        Glide.with(InviteDetailsActivity.this).load(ResServer.getUserHeadThumbnail(inviteUser.txpic)).centerCrop()
                .placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new GlideRoundTransform(InviteDetailsActivity.this, 100)).crossFade().into(iv_invite_head);

        tv_invite_name.setText(inviteUser.name);

        // With 4 entries the text reads 邀请4位朋友加入圈聊.
        tv_invite_count.setText("邀请" + listData.size() + "位朋友加入圈聊");
        // An empty or null reason hides the cause row. Otherwise the reason is shown after "原因 :
        // ".
        if (TextUtils.isEmpty(inviteUser.reason)) {
            ll_cause.setVisibility(View.GONE);
        } else {
            tv_cause.setText("原因 : " + inviteUser.reason);
        }
    }

    /**
     * Writes the six extras under the keys initData reads. chatId and chatType then decide which
     * message is rewritten on success and which header and labels are shown.
     */
    public static void toActivity(Context context, String inviteId, String groupId, int groupType, long chatId, int chatType) {
        Intent intent = new Intent(context, InviteDetailsActivity.class);
        intent.putExtra("inviteId", inviteId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupType", groupType);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatType", chatType);
        context.startActivity(intent);

    }
}
