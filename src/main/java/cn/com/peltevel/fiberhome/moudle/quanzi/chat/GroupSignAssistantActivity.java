/*
 * Runs a group's sign-in assistant as a chat screen on top of BaseChatActivity, which supplies
 * groupId, quanZiGroup, adapter, listChat and the menu dialog. initData registers a local
 * broadcast receiver and loads history; each new-message notice for this group reloads the stored
 * message by id and appends it. Three buttons lead to the personal sign-in page, the ranking and
 * the group statistics. The last two query a server first and show a hint dialog when it returns
 * no entries, and a shared isRequesting flag blocks overlapping queries. onResume and
 * onBackPressed keep the group's unread count and last-message record in the store in step.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_SIGN_RANKINGS;
import cn.com.peltevel.fiberhome.http.request.QuanziSignRequest;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.http.response.IsGroupCreaterResponse;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.signin.MySigninActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SignActivityManager;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 群签到助手
 */
public class GroupSignAssistantActivity extends BaseChatActivity implements View.OnClickListener {

    private View viewSign;
    private View viewRank;
    private View viewGroupStat;

    private View viewEmpty;
    private View viewPtrFrame;
    private boolean isRequesting = false;

    /**
     * Holds the ranking groups from the last rank query; here it is only checked for emptiness.
     */
    List<GetSignRankingsResponse.GroupInfo> mSignRankGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with SignActivityManager; onDestroy calls AllDestroy on the same
        // instance.
        SignActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_group_sign_assistant;
    }

    @Override
    protected void initView() {
        super.initView();
        // Adds a 20 by 20 help icon to the title bar that opens the help page for groupId.
        titleView.addRightDrawableMenu(context, R.drawable.ic_aide__black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelpGroupInfoActivity.toActivity(context, groupId);
            }
        });

        StatusBarCompat.setTitleStatus(GroupSignAssistantActivity.this, titleView);

        viewSign = findViewById(R.id.tx_sign);
        viewRank = findViewById(R.id.tx_rank);
        viewGroupStat = findViewById(R.id.view_group_stat);

        viewSign.setOnClickListener(this);
        viewRank.setOnClickListener(this);
        viewGroupStat.setOnClickListener(this);


        viewEmpty = findViewById(R.id.view_empty);
        viewPtrFrame = findViewById(R.id.lay_ptr_frame);
    }

    @Override
    protected void initData() {
        super.initData();

        // The screen listens for new messages and loads history only when a group is loaded.
        if (quanZiGroup != null) {
            IntentFilter filter = new IntentFilter();
            // The same action string is checked again in onReceive, so both must match what
            // senders broadcast.
            filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
            MyApplication.getApplication().getLocalBroadcastManager().registerReceiver(mMessageReceiver, filter);
            loadHistoryMsgAsync();
        }
    }

    /**
     * Asks the sign server whether the current user created the group. The statistics entry is
     * made visible only when the flag is true, and the loading dialog is dismissed in onFinish
     * whatever the outcome.
     */
    private void requestGroupOwnerInfo() {
        showLoadingDialog();
        RequestUserId requestUserId = new RequestUserId();
        requestUserId.msgId = "IS_GROUP_CREATER";
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, requestUserId, new YQNetCallBack<IsGroupCreaterResponse>() {

            @Override
            public void onSuccess(IsGroupCreaterResponse result) {
                if (result.resultMap.flag) {
                    viewGroupStat.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public IsGroupCreaterResponse parse(String jsonObject) {
                return GsonUtils.fromJson(jsonObject, IsGroupCreaterResponse.class);
            }
        });
    }

    @Override
    public void scrollToBottom() {
        super.scrollToBottom();

        // After scrolling, an adapter count of exactly one swaps the list frame for the empty
        // view; any other count leaves both views as they are.
        if (adapter.getCount() == 1) {
            viewPtrFrame.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the group from the store each time the screen returns and closes it if the group
        // is gone. groupId is parsed as a long, so it must hold digits.
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (null == quanZiGroup) {
            finish();
            return;
        }

        // When the store holds no messages for the group, the adapter is emptied so cleared
        // history is not shown.
        if ((QuanZiController.groupMsgCount(quanZiGroup.getGroupId()) < 1) && (adapter != null)) {
            adapter.clear();
        }

        // When messages are unread, the count is zeroed and persisted, the group's notification is
        // removed and the group list is refreshed. Nothing happens when the count is already zero.
        if (quanZiGroup.getUnread() > 0) {
            quanZiGroup.setUnread(0);
            quanZiGroup.update(quanZiGroup.getId());
            NotificationCenter.removeNotification(Long.parseLong(groupId));
            QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SignActivityManager.getInstance().AllDestroy();
        if (adapter != null) {
            adapter.clear();
        }
        MyApplication.getApplication().getLocalBroadcastManager().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the back navigation, reloads the group and zeroes its unread count. It then saves
        // the adapter's last message as the group's summary, or saves the group unchanged when the
        // adapter holds no message.
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        quanZiGroup.setUnread(0);
        Chat lastChat = adapter.getLastMessage();
        if (lastChat != null) {
            quanZiGroup.saveOrUpdateLastChatMessageInfo(adapter.getLastMessage());
        } else {
            quanZiGroup.saveOrUpdate();
        }
        QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
    }

    @Override
    public void onMsgLongClick(final Chat msg) {
        List<FhMenuDialog.Menu> menus = new ArrayList<FhMenuDialog.Menu>();

        menus.add(new FhMenuDialog.Menu("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChatMsgItem(msg);
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
            }
        }));

        dlgMessageMenu = FhMenuDialog.newInst(this).addMenus(menus).startShow();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE".equals(intent.getAction())) {
                // Missing extras default to 0, 0 and false.
                long updateGroupId = intent.getLongExtra("groupId", 0L);
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                boolean isPull = intent.getBooleanExtra("isPull", false);

                // A notice is acted on when its group id matches this screen's. When the adapter
                // is null, addMsgToAdapter only looks the message up.
                if ((Long.parseLong(groupId) == updateGroupId) || (adapter == null)) {
                    addMsgToAdapter(dbChatId, isPull);
                }
            }
        }

    };

    private void addMsgToAdapter(long dbChatId, boolean isPull) {
        // Loads the message by its database id; if no row exists, the notice is logged and
        // dropped.
        QuanZiChatMessage quanZiChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);
        if (null == quanZiChatMessage) {
            Log.e("ChatActivity", "can't find specified chat message with chatid: " + dbChatId);

        } else if (adapter != null) {
            Chat msg = Chat.convertByQuanZiChatMessage(quanZiChatMessage);
            adapter.addMsg(msg, isPull);

            // Jumps to the last row only if the list was already at the bottom or the message came
            // from a pull, so reading older messages is not interrupted.
            if (isListBottomShow || isPull) {
                listChat.setSelection(listChat.getCount() - 1);
            }
        }
    }

    /**
     * Both entry points store the id as a long under "groupid". This one starts the screen, while
     * makeChatIntent returns the intent to the caller.
     */
    public static void intoChat(Context context, long groupId) {
        Intent intent = new Intent(context, GroupSignAssistantActivity.class);
        intent.putExtra("groupid", groupId);
        context.startActivity(intent);
    }

    public static Intent makeChatIntent(Context context, long groupId) {
        Intent intent = new Intent(context, GroupSignAssistantActivity.class);
        intent.putExtra("groupid", groupId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // The rank and statistics taps are ignored while either query runs, since both share
        // isRequesting.
        switch (v.getId()) {
            case R.id.tx_sign:
                //签到页
                IntentUtil.goToActivity(this, MySigninActivity.class);
                break;
            case R.id.tx_rank:
                //排行榜
                if (!isRequesting) {
                    requestSignRank();
                }
                break;
            case R.id.view_group_stat:
                //群签到统计
                if (!isRequesting) {
                    requestQuanSign();
                }
                break;
            default:
                break;
        }
    }

    private void requestSignRank() {
        // Set before posting and cleared only in onFinish, so no second query can start until this
        // one ends.
        isRequesting = true;

        GET_SIGN_RANKINGS getSignRankings = new GET_SIGN_RANKINGS();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, getSignRankings, new YQNetCallBack<GetSignRankingsResponse>() {

            @Override
            public void onSuccess(GetSignRankingsResponse result) {
                mSignRankGroup = result.resultMap.groupInfo;
                // Opens the ranking screen only when at least one group comes back; a null or
                // empty list shows a hint dialog instead.
                if (mSignRankGroup != null && mSignRankGroup.size() > 0) {
                    IntentUtil.goToActivity(GroupSignAssistantActivity.this, SigninRankActivity.class);
                } else {
                    new CommonDialog(GroupSignAssistantActivity.this).setContentText("你的圈子里还没有人签到，快去抢冠军!").setOneBtnText(
                            "知道了").show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                isRequesting = false;
            }

            @Override
            public GetSignRankingsResponse parse(String jsonObject) {
                return GsonUtils.fromJson(jsonObject, GetSignRankingsResponse.class);
            }
        });
    }

    private void requestQuanSign() {
        isRequesting = true;

        QuanziSignRequest quanziSignRequest = new QuanziSignRequest();
        // Statistics come from Servers.server_network_huanxin, while the owner and rank queries
        // use Servers.server_network_sign.
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, quanziSignRequest, new YQNetCallBack<QuanziSignResponse>() {

            @Override
            public void onSuccess(QuanziSignResponse result) {

                // A null or empty sign list shows a hint dialog; otherwise the statistics screen
                // opens.
                if (result.resultMap.signList == null || result.resultMap.signList.size() <= 0) {
                    new CommonDialog(GroupSignAssistantActivity.this)
                            .setContentText("还未有圈成员签到，赶紧去安利他们签到吧！").setOneBtnText("确定")
                            .show();
                } else {
                    IntentUtil.goToActivity(GroupSignAssistantActivity.this, QuanziSignStatisticsActivity.class);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                // Cleared here so a later tap can send a new query whether this one succeeded or
                // failed.
                isRequesting = false;
            }

            @Override
            public QuanziSignResponse parse(String jsonObject) {
                return GsonUtils.fromJson(jsonObject, QuanziSignResponse.class);
            }
        });
    }
}
