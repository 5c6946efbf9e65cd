/*
 * Shows the chat screen for a sign-in assistant conversation, built on the inherited chat fragment
 * and its userId, adapter and conversation. When data loads, it asks the server whether the user
 * created the group, and shows the group-statistics entry only if the answer is yes. The rank and
 * statistics buttons each send a request, then open a detail screen or show a dialog when the
 * returned list is empty. The fragment listens for IM messages between onCreate and onDestroy,
 * refreshing the list for this conversation. A long press offers delete, which swaps the message
 * for a local notice.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_SIGN_RANKINGS;
import cn.com.peltevel.fiberhome.http.request.QuanziSignRequest;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.http.response.IsGroupCreaterResponse;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.moudle.signin.MySigninActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class GroupSignAssistantFragment extends ChatBaseFragment implements View.OnClickListener, EMMessageListener,MsgViewListener {
    /**
     * Entry views wired to onClick; viewGroupStat is only ever made visible here, by the owner
     * check, never hidden.
     */
    private View viewSign,viewRank,viewGroupStat;
    /**
     * Shared guard for both the rank and statistics requests: set when either starts, cleared in
     * its onFinish, so only one of them runs at a time.
     */
    private boolean isRequesting=false;
    /**
     * Swapped by scrollToBottom when the list is treated as empty.
     */
    private View viewEmpty,viewPtrFrame;
    /**
     * Kept so the delete action can dismiss the menu that launched it; replaced on every long
     * press.
     */
    private FhMenuDialog dlgMessageMenu;
    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_group_sign_assistant;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so messages stop reaching this fragment once
        // it is destroyed.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setLeftDrawableMenu(activity, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleView.addRightDrawableMenu(activity, R.drawable.icon_chat_more,20,20, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userId is passed as the group id; HelpGroupInfoActivity reads it from its
                // "groupid" extra.
                HelpGroupInfoActivity.toActivity(activity,userId);
            }
        });
        StatusBarCompat.setTitleStatus(activity,titleView);
        viewSign= findViewById(R.id.tx_sign);
        viewRank=findViewById(R.id.tx_rank);
        viewGroupStat=findViewById(R.id.view_group_stat);
        viewSign.setOnClickListener(this);
        viewRank.setOnClickListener(this);
        viewGroupStat.setOnClickListener(this);
        viewEmpty=findViewById(R.id.view_empty);
        viewPtrFrame=findViewById(R.id.lay_ptr_frame);
    }

    @Override
    protected void initData() {
        super.initData();
        requestGroupOwnerInfo();
    }

    private void requestGroupOwnerInfo(){
        showLoadingDialog();
        RequestUserId request = new RequestUserId();
        // msgId selects the server operation for this generic user-id request.
        request.msgId="IS_GROUP_CREATER";
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<IsGroupCreaterResponse>() {
            @Override
            public void onSuccess(IsGroupCreaterResponse response) {
               // A false flag leaves the statistics entry with whatever visibility the layout
               // gives it.
               if (response.resultMap.flag){
                   viewGroupStat.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of requestGroupOwnerInfo.
                dismissLoadingDialog();
            }


            @Override
            public IsGroupCreaterResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,IsGroupCreaterResponse.class);
            }

        });
    }

    @Override
    public void scrollToBottom() {
        super.scrollToBottom();
        // Only an adapter count of exactly 1 switches to the empty view; any other count leaves
        // both views untouched, and nothing here switches back.
        if(adapter.getCount() == 1){
            viewPtrFrame.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMsgLongClick(final EMMessage msg) {
        List<FhMenuDialog.Menu> menuList=new ArrayList<>();
        // The menu has a single item, delete.
        menuList.add(new FhMenuDialog.Menu("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replace the message first, then dismiss the menu; the null check guards the
                // field before it is assigned.
                deleteOrRecallMsg(msg,"你删除了一条消息");
                if (dlgMessageMenu!=null)
                    dlgMessageMenu.dismiss();
            }
        }));
        dlgMessageMenu = FhMenuDialog.newInst(activity).addMenus(menuList).startShow();
    }

    private void deleteOrRecallMsg(EMMessage delMsg,String content) {
        // Builds a local notice that is never sent; copying the chat type and time keeps it at the
        // deleted message's place in the list.
        EMMessage message=EMMessage.createTxtSendMessage("[普通通知]",userId);
        message.setChatType(delMsg.getChatType());
        message.setMsgTime(delMsg.getMsgTime());
        message.setAttribute("msg_custom_type", 7);
        // The notice body is JSON of CustomNotice(1, content), read together with custom type 7
        // when the list draws it.
        message.setAttribute("msg_custom_content",GsonUtils.toJson(new CustomNotice(1,content)));
        // The notice replaces the message only in the adapter; the next line deletes the original
        // from the stored conversation, and the notice itself is not saved.
        adapter.updateDisplay(adapter.indexOf(delMsg), message);
        EMClient.getInstance().chatManager().getConversation(userId).removeMessage(delMsg.getMsgId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tx_sign:
                IntentUtil.goToActivity(activity,MySigninActivity.class);
                break;
            case R.id.tx_rank:
                // Taps while any request is in flight are ignored rather than queued.
                if (!isRequesting)
                    requestSignRank();
                break;
            case R.id.view_group_stat:
                if (!isRequesting)
                    requestQuanSign();
                break;
        }
    }


    /**
     * 签到排行榜
     */
    List<GetSignRankingsResponse.GroupInfo> mSignRankGroup;
    private void requestSignRank(){
        isRequesting=true;
        showLoadingDialog();
        GET_SIGN_RANKINGS request=new GET_SIGN_RANKINGS();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetSignRankingsResponse>() {
            @Override
            public void onSuccess(GetSignRankingsResponse response) {
                dismissLoadingDialog();
                mSignRankGroup = response.resultMap.groupInfo;
                // A null or empty list shows the no-sign-ins dialog instead of opening the
                // rankings screen.
                if (mSignRankGroup != null&&mSignRankGroup.size()>0) {
                    IntentUtil.goToActivity(activity,SigninRankActivity.class);
                } else {
                    new CommonDialog(activity).setContentText("你的圈子里还没有人签到，快去抢冠军!").setOneBtnText("知道了").show();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                // Clearing the guard here lets both buttons work again after success or error.
                isRequesting = false;
            }

            @Override
            public GetSignRankingsResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetSignRankingsResponse.class);
            }

        });
    }

    /**
     * 圈子签到统计
     */
    private void requestQuanSign(){
        showLoadingDialog();
        isRequesting=true;
        QuanziSignRequest request = new QuanziSignRequest();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<QuanziSignResponse>() {
            @Override
            public void onSuccess(QuanziSignResponse response) {
                dismissLoadingDialog();
                // Opens the statistics screen only when signList is non-null and has at least one
                // entry; otherwise it shows a dialog urging members to sign in.
                if (response.resultMap.signList != null&&response.resultMap.signList.size()>0) {
                    IntentUtil.goToActivity(activity,QuanziSignStatisticsActivity.class);
                } else {
                    new CommonDialog(activity).setContentText("还未有圈成员签到，赶紧去安利他们签到吧！").setOneBtnText("确定").show();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                isRequesting = false;
            }

            @Override
            public QuanziSignResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, QuanziSignResponse.class);
            }

        });
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message:messages) {
            // Messages for other conversations are ignored; each matching message refreshes the
            // list and is marked read, so three matches refresh three times.
            if(message.conversationId().equals(userId)) {
                adapter.refreshSelectLast();
                conversation.markMessageAsRead(message.getMsgId());
            }
        }
    }

    /**
     * These callbacks are left empty, so recalls, read receipts, deliveries and changes do not
     * update this screen.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }
}
