/*
 * Drives a member picker that either creates a new group chat from the chosen users or invites
 * them into an existing group, with the mode taken from the launching Intent. initDataFromIntent
 * fills the mode fields. Selection changes go through updateSelectedMembers, which keeps
 * mSelectedUsers, the search layout and the confirm menu in step. The confirm click sends the
 * selection to group creation (with an optional avatar upload to OSS first), to a direct Hyphenate
 * invite, or to a server-side invite-confirmation request. Search results come from two sources, a
 * server company query and a local filter over relationList; each one sets its own finished flag
 * and calls refreshSearchResult. Static helpers send invite and QR-join confirmation requests and
 * check group confirmation, choosing the host from the group type.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request075;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.request.RequestCheckIsConfirm;
import cn.com.peltevel.fiberhome.http.response.CheckIsConfirmResponse;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.QuanziMemManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Callers must run initDataFromIntent before initRightMenu, because the menu's click handler and
 * updateRightMenu read functionType and otherUserInfo. rightMenu and mSearchLayout must exist
 * before updateSelectedMembers is called, since it touches both.
 */
public abstract class AddGroupMemberBaseActivity extends BaseActivity {
    /**
     * Values of the "funcType" extra; an Intent without it falls back to
     * FUNCTION_TYPE_CREATE_QUAN.
     */
    public static final int FUNCTION_TYPE_CREATE_QUAN = 0;
    public static final int FUNCTION_TYPE_INVITE_MEMBER = 1;
    public static final int FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE = 2;

    //entrance
    protected int functionType;
    /**
     * Passed to Long.parseLong in requestInviteMemberConfirm, so on the confirmation path it must
     * hold a numeric id.
     */
    protected String groupId;//邀请新成员时使用
    /**
     * Read from the "isComfirm" extra; it only matters when inviting into a target whose isGroup
     * is false, where true routes the confirm click through judgeQuanzhu.
     */
    protected boolean isComfirm;
    protected boolean isGroup;
    /**
     * Defaults to QuanZiGroup.TYPE_WORK; written into the group extension on creation and passed
     * to the invite calls.
     */
    protected int targetGroupType;

    //创建工作圈
    protected GroupOption mGroupOption;

    //view
    protected QuanZiSearchLayout mSearchLayout;
    /**
     * Confirm button built in initRightMenu; updateRightMenu enables it only for a nonzero count.
     */
    protected TextView rightMenu;

    //data
    protected List<Response073.UserInfo> mSelectedUsers = new ArrayList<>();
    /**
     * searchFromLocalFriendAndFamilyContact only appends matches and never clears this list.
     */
    protected List<Response190.Contact> mSearchedFriendList = new ArrayList<>();
    /**
     * Replaced as a whole by each successful company query, not merged.
     */
    protected List<Response073.UserInfo> mSearchedCompanyList = new ArrayList<>();
    protected List<String> searchStrList = new ArrayList<>();
    /**
     * Holds only the latest company query, so a newer search can cancel the one still pending.
     */
    protected YQNetWork companySearchRequest = null;
    /**
     * In this class these two flags are only ever set to true, each by its own search source,
     * before refreshSearchResult runs.
     */
    protected boolean companyQueryFinished = false;
    protected boolean localFilterFinished = false;
    //singleChatInfo
    protected static ContactDataInfo otherUserInfo;
    protected String otherId;
    protected String otherName;
    protected String otherTxpic;
    protected String otherEmail;
    //my relation contact
    protected List<Response190.Contact> relationList;

    /**
     * 根据传递的参数初始化功能相关参数
     */
    protected void initDataFromIntent(){
        Intent intent = getIntent();
        functionType = intent.getIntExtra("funcType", FUNCTION_TYPE_CREATE_QUAN);
        groupId = intent.getStringExtra("groupId");
        isComfirm = intent.getBooleanExtra("isComfirm",false);
        isGroup = intent.getBooleanExtra("isGroup",false);
        targetGroupType = intent.getIntExtra("targetGroupType", QuanZiGroup.TYPE_WORK);
        // otherUserInfo is static, so every instance that runs this overwrites it, and an Intent
        // without "otherUser" sets it to null.
        otherUserInfo = (ContactDataInfo) intent.getSerializableExtra("otherUser");
        if(otherUserInfo != null){
            otherId = otherUserInfo.userId;
            otherName = otherUserInfo.userName;
            otherTxpic = otherUserInfo.userTxpic;
            otherEmail = otherUserInfo.userEmail;
            // Pre-selects the single-chat partner, so creating a group from a single chat starts
            // with that user chosen.
            Response073.UserInfo user = new Response073.UserInfo(otherId,otherName);
            mSelectedUsers.add(user);
        }
        // Only a plain create clears the member cache, so that isMemberClickedEnabled does not
        // disable users who belonged to an earlier group.
        if(functionType == FUNCTION_TYPE_CREATE_QUAN){
            QuanziMemManager.getInstance().clear();
        }
        // mGroupOption is loaded only in the two create modes; requestCreateWorkQuanzi
        // dereferences it, so invite mode must not reach that method.
        if(functionType == FUNCTION_TYPE_CREATE_QUAN || functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE){
            mGroupOption = (GroupOption) intent.getSerializableExtra("option");
        }
    }

    protected void initRightMenu(){
        // The click handler sends the selection to one action chosen by functionType.
        rightMenu = titleView.createRightTextMenu(this, R.string.confirm2, R.color.right_menu_text_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE || functionType == FUNCTION_TYPE_CREATE_QUAN){
                    requestCreateQuanziBySelectedMembers(mSelectedUsers);
                }
                else if(functionType == FUNCTION_TYPE_INVITE_MEMBER){
                    // A target whose isGroup is false goes through the reason dialog when
                    // isComfirm is true. Targets with isGroup true are always invited directly.
                    if(!isGroup){
                        if(isComfirm){
                            judgeQuanzhu();
                        }else {
                            inviteSelectedMembersToGroup(groupId,targetGroupType,mSelectedUsers);
                        }
                    }else{
                        inviteSelectedMembersToGroup(groupId,targetGroupType,mSelectedUsers);
                    }


                }
            }
        });
        // Starts the menu disabled, with the plain confirm label, before anything is selected.
        updateRightMenu(0);
        titleView.addRightMenu(rightMenu);
    }

    /**
     * Shows a dialog that asks for a reason and sends the selection as an invite request that the
     * group owner must confirm, using the signed-in user's id.
     */
    private void judgeQuanzhu() {
        Dialog dialog = DialogUtil.showInviteDialog(this);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
        Button btCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed reason may be empty; it is sent as is.
                String content = etContent.getText().toString().trim();
                requestInviteMemberConfirm(userId, groupId, targetGroupType, content, null, mSelectedUsers, new ResponseCommonCallBack() {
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
                        // On success this closes the whole picker chain, clears the member cache
                        // and also closes QuanZiInfoActivity.
                        finishRelevantActivitys();
                        QuanziMemManager.getInstance().clear();
                        ActivityCollector.finishActivity(QuanZiInfoActivity.class);
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the
                // response.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * In the from-single-chat mode, if the only selected user is the chat partner, the count is
     * forced to 0. For example, selection [partner] gives a disabled button with the plain label,
     * and [partner, X] with a count of 2 gives "确定(2)".
     */
    protected void updateRightMenu(int menuCount){
        if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE && mSelectedUsers.size() == 1 && !(otherUserInfo == null) && mSelectedUsers.get(0).id.equals(otherUserInfo.userId)){
            menuCount = 0;
        }
        rightMenu.setEnabled(menuCount != 0);
        if (menuCount == 0) {
            rightMenu.setText(R.string.confirm2);
        } else {
            StringBuffer sb = new StringBuffer("确定(");
            sb.append(menuCount).append(")");
            rightMenu.setText(sb.toString());
        }
    }

    /**
     * List.remove relies on UserInfo equality. add does not check for duplicates, so the caller
     * must not add a user twice.
     */
    protected void updateSelectedMembers(Response073.UserInfo user, boolean isAdd){
        if(isAdd){
            mSelectedUsers.add(user);
            mSearchLayout.addMember(user);
        }else{
            mSelectedUsers.remove(user);
            mSearchLayout.removeMember(user);
        }
        updateRightMenu(mSelectedUsers.size());
    }

    /**
     * A member can be picked only if they are neither the signed-in user nor already in the group
     * according to QuanziMemManager.
     */
    protected static boolean isMemberClickedEnabled(String memberId){
        return !(MyApplication.getApplication().getUserId_2().equals(memberId) ||
                QuanziMemManager.getInstance().isQuanMember(memberId));
    }
    /**
     * Queries the company contact server by name; the result is written to mSearchedCompanyList
     * and shown through refreshSearchResult.
     */
    protected void requestSearchFromCompanyContact(String searchStr) {
        Request075 req = new Request075();
        req.name = searchStr;
        GsonUtils.toJson(req);
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
        }
        // Stored before posting so that the next search or cancelLastRequest can cancel this
        // request.
        companySearchRequest = new YQNetWork(this, Servers.server_network);
        companySearchRequest.postRequest(req, new YQNetCallBack<Response073>() {

            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,Response073.class);
            }

            @Override
            public void onSuccess(Response073 result) {
                super.onSuccess(result);
                mSearchedCompanyList = result.resultMap.objList;
            }

            @Override
            public void onFinish() {
                // The flag is set in onFinish rather than onSuccess, so it does not depend on
                // onSuccess having run.
                companyQueryFinished = true;
                refreshSearchResult();
            }
        });

    }

    /**
     * Clearing the field as well keeps a later search from cancelling an already cancelled
     * request.
     */
    protected void cancelLastRequest(){
        if(companySearchRequest != null){
            companySearchRequest.cancel();
            companySearchRequest = null;
        }
    }

    /**
     * Does nothing here; it is called after each search source finishes, and the two finished
     * flags tell which sources are done.
     */
    protected void refreshSearchResult(){

    }

    /**
     * Case-sensitive substring match on contact names, skipping empty names; for example, "王"
     * matches "王小明". With no relationList, only the flag is set and no refresh is triggered from
     * here.
     */
    protected void searchFromLocalFriendAndFamilyContact(String searchStr){
        if(relationList == null){
            localFilterFinished = true;//没有本地亲友联系人
        }else {
            for (Response190.Contact item : relationList){
                if(!TextUtils.isEmpty(item.name)){
                    if(item.name.indexOf(searchStr) != -1){
                        mSearchedFriendList.add(item);
                    }
                }
            }
            localFilterFinished = true;
            refreshSearchResult();
        }

    }

    /**
     * Removes the signed-in user from the selection and checks the size limit before creating the
     * group.
     */
    protected void requestCreateQuanziBySelectedMembers(List<Response073.UserInfo> selectedMemList){
        //删除自己
        List<Response073.UserInfo> finalSelectList = new ArrayList<>();
        for (Response073.UserInfo user : selectedMemList){
            if(!userId.equals(user.id)){
                finalSelectList.add(user);
            }
        }
        // The limit comes from the "quanzilimit" preference, defaulting to 99; for example, 100
        // other users with the default shows the toast and stops.
        if (finalSelectList.size() > PreferenceUtils.getPrefInt(this, "quanzilimit", 99)) {
            showToast("一个圈子只能包含 " + PreferenceUtils.getPrefInt(this,"quanzilimit",99) + "个全成员");
            return;
        }
        //只有一个成员时跳转到单聊
        if((finalSelectList.size() + 1) == 2 && functionType == FUNCTION_TYPE_CREATE_QUAN){
            NewChatActivity.startAct(this, 1,
                    finalSelectList.get(0).id);
            finishRelevantActivitys();
            return;
        }
        requestCreateWorkQuanzi(finalSelectList);
    }

    /**
     * Collects member ids into an array, tags the group extension with targetGroupType, and
     * creates the Hyphenate group through GroupHelper. When an avatar path is set, the group is
     * created only after the avatar upload succeeds.
     */
    private void requestCreateWorkQuanzi(List<Response073.UserInfo> finalSelectList){
        showLoadingDialog("创建中");
        List<String> membersList = new ArrayList<>();
        for (Response073.UserInfo user : finalSelectList){
            membersList.add(user.id);
        }
        String[] members = new String[membersList.size()];
        membersList.toArray(members);
        EmGroupExt emGroupExt = new EmGroupExt();
        emGroupExt.setType(targetGroupType);
        if (mGroupOption.getAvatar() != null && !TextUtils.isEmpty(mGroupOption.getAvatar())) {
            final String localUrl = mGroupOption.getAvatar();
            // The extension keeps its dot; for example, "/sdcard/a.jpg" gives ".jpg".
            String picType = localUrl.substring(localUrl.lastIndexOf("."), localUrl.length());
            // The object key is "group/logo/" plus a 20-character sequence from get20SeqNum plus
            // the extension.
            final String ossPath = "group/logo/" + get20SeqNum() + picType;
            OSSAndroidUpload.upload(CommonServer.ossBucket, ossPath, localUrl, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    String remoteUrl = ResServer.getAbsCommResUrl(ossPath);
                    // The remote avatar URL has to be set before extField is serialized below, so
                    // that the created group carries it.
                    emGroupExt.setAvatar(remoteUrl);
                    EmUser userSelf = EmUserHelper.getInstance().getUserSelf();
                    EMGroupOptions options = new EMGroupOptions();
                    options.extField = GsonUtils.toJson(emGroupExt);
                    options.maxUsers = 2000;
                    options.inviteNeedConfirm = mGroupOption.isInviteNeedConfirm();
                    options.style = mGroupOption.getStyle();
                    GroupHelper.create(userSelf, options, mGroupOption.getName(),
                            mGroupOption.getDesc(), members, new GroupHelper.CallBack<EMGroup>() {

                                @Override
                                public void onFail(Exception e) {
                                    dismissLoadingDialog();
                                    ToastUtil.showFails(context, e.getMessage());
                                }

                                @Override
                                public void onSuccess(EMGroup value) {
                                    dismissLoadingDialog();
                                    // Opens the new group's chat as chat type 2, then closes the
                                    // picker chain.
                                    NewChatActivity.startAct(AddGroupMemberBaseActivity.this, 2, value.getGroupId());
                                    finishRelevantActivitys();
                                }
                            });
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException serviceException) {
                    // runOnUiThread is used because the dialog and toast must be touched on the
                    // main thread. Nothing is shown unless at least one exception is present.
                    if (e != null || serviceException != null) {
                        AddGroupMemberBaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtil.showShort("上传头像失败");
                            }
                        });
                    }
                }
            });
        } else {
            // Without an avatar, the same options are built, with no avatar in the extension.
            EmUser userSelf = EmUserHelper.getInstance().getUserSelf();
            EMGroupOptions options = new EMGroupOptions();
            options.extField = GsonUtils.toJson(emGroupExt);
            options.maxUsers = 2000;
            options.inviteNeedConfirm = mGroupOption.isInviteNeedConfirm();
            options.style = mGroupOption.getStyle();
            GroupHelper.create(userSelf, options, mGroupOption.getName(),
                    mGroupOption.getDesc(), members, new GroupHelper.CallBack<EMGroup>() {

                        @Override
                        public void onFail(Exception e) {
                            dismissLoadingDialog();
                            ToastUtil.showFails(context, e.getMessage());
                        }

                        @Override
                        public void onSuccess(EMGroup value) {
                            dismissLoadingDialog();
                            NewChatActivity.startAct(AddGroupMemberBaseActivity.this, 2, value.getGroupId());
                            finishRelevantActivitys();
                        }
                    });
        }
    }

    /**
     * Closes every screen in the create and invite chain that ActivityCollector tracks, this class
     * included.
     */
    private void finishRelevantActivitys(){
        ActivityCollector.finishActivity(AddGroupMemberBaseActivity.class);
        ActivityCollector.finishActivity(CreateGroupStep1Activity.class);
        ActivityCollector.finishActivity(CreateGroupStep2Activity.class);
        ActivityCollector.finishActivity(AddGroupMemberActivity.class);
        ActivityCollector.finishActivity(GroupAddMemberActivity.class);
        ActivityCollector.finishActivity(GroupAddMemberByDeptActivity.class);
        ActivityCollector.finishActivity(MoreContactMemberActivity.class);
    }

    /**
     * Invites the selected users straight into the Hyphenate group through GroupHelper. On success
     * it posts a notice message that names them, signals a group title refresh, closes
     * GroupInfoActivity and returns RESULT_OK.
     */
    private void inviteSelectedMembersToGroup(String groupId, int type, final List<Response073.UserInfo> selectedMems){
        showLoadingDialog();
        List<String> members = new ArrayList<>();
        final List<String> memberNames = new ArrayList<>();
        for(Response073.UserInfo s : selectedMems){
            members.add(s.id);
            memberNames.add(s.name);
        }
        GroupHelper.inviteGroupMembers(members, groupId, "", new GroupHelper.CallBack<String>() {
            @Override
            public void onSuccess(String value) {
                //create msg
                sendMessage(memberNames);
                dismissLoadingDialog();
                EventBus.getDefault().post(new Event.UpdateGroupTitleEvent());
                ActivityCollector.finishActivity(GroupInfoActivity.class);
                setResult(RESULT_OK);
                finishRelevantActivitys();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                if (e instanceof HyphenateException) {
                    // Error code 604 gets the "member limit reached" message; any other failure
                    // shows the exception's own message.
                    if (((HyphenateException) e).getErrorCode() == 604) {
                        ToastUtil.showFails(context, "无法添加成员，圈子成员已达上限");
                    } else {
                        ToastUtil.showFails(context, e.getMessage());
                    }
                } else {
                    ToastUtil.showFails(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Delegates with no invite id and isQrcode false.
     */
    public static void inviteSelectedMembersToGroup(String userId, String userName, String groupId, int groupType,
                                             List<Response073.UserInfo> selectedMems,ResponseCommonCallBack callback){
        inviteSelectedMembersToGroup(userId, userName, groupId, groupType, null, false, selectedMems, callback);
    }

    /**
     * Delegates with isQrcode false.
     */
    public static void inviteSelectedMembersToGroup(String userId, String userName, String groupId, int groupType,
                                                    String inviteId, List<Response073.UserInfo> selectedMems,ResponseCommonCallBack callback){
        inviteSelectedMembersToGroup(userId, userName, groupId, groupType, inviteId, false, selectedMems, callback);
    }

    public static void inviteSelectedMembersToGroup(String userId, String userName, String groupId, int groupType,
                                                    String inviteId, boolean isQrcode, List<Response073.UserInfo> selectedMems,ResponseCommonCallBack callback){

    }

    /**
     * Sends a type 19 request asking the group owner to approve the invites. Its content is an
     * AES-encrypted JSON InviteNoticeInfo with status 0, and the host is the company or common
     * group server depending on groupType.
     */
    public static void requestInviteMemberConfirm(String userId, String groupId, int groupType, String reason,
                                                           String inviteId, List<Response073.UserInfo> selectedMems,ResponseCommonCallBack callback){
        Request083.RequestInviteMember req = new Request083.RequestInviteMember();
        req.userId = userId;
        req.type = 19;
        // A non-numeric groupId throws NumberFormatException here, before callback.onStart is
        // called.
        req.groupId = Long.parseLong(groupId);
        req.reason = reason;
        req.inviteId = inviteId;

        List<String> inviteIds = new ArrayList<>();
        for (Response073.UserInfo user : selectedMems) {
            // Empty ids and the literal string "null" are dropped; for example, ids ["u1", "null",
            // ""] leave ["u1"], and the content reads "…想邀请1位新成员加入圈聊".
            if (!TextUtils.isEmpty(user.id) && !"null".equals(user.id)) {
                inviteIds.add(user.id);
            }
        }
        if (inviteIds.size() == 0) {
            ToastUtil.showShort("请选择注册用户加入圈聊");
            // This return happens before callback.onStart, so the caller gets neither onStart nor
            // onFinish.
            return;
        }
        String content = MyApplication.getApplication().getUserInfo().name + "想邀请" + inviteIds.size() + "位新成员加入圈聊";
        Chat.InviteNoticeInfo info = new Chat.InviteNoticeInfo();
        info.text = content;
        info.status = 0;
        req.content = AESOperator.getInstance().encrypt(GsonUtils.toJson(info));
        req.userIds = inviteIds;
        String hostUrl;
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        if (isCompany) {
            hostUrl = Servers.server_network_group;
        } else {
            hostUrl = CommonServer.server_network_group;
        }
        callback.onStart();
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), hostUrl, false);
        yqNetWork.postSilent(req, new YQNetCallBack<Response083>() {
            @Override
            public void onSuccess(Response083 resp) {
                super.onSuccess(resp);
                //保存本地消息
                ChatHelper.insertAndRefreshNewNoticeChat("圈聊邀请已发送给圈主，请等待圈主确认", resp.resultMap.createdate,
                        Long.valueOf(groupId), 11);
                ToastUtil.showShort("发送成功");
                callback.onSuccess();
            }
            @Override
            public Response083 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response083.class);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            // Errors only show a toast; callback.onSuccess is not called.
            @Override
            public void onError(int code, String message) {
                ToastUtil.showShort("发送失败");
            }
        });

    }

    /**
     * Asks the group server, chosen by group type, whether the group needs invite confirmation,
     * and passes the parsed response to callback.onSuccess.
     */
    public static void requestCheckGroupConfirm(String groupId, int groupType, ResponseCommonCallBack callback) {
        RequestCheckIsConfirm request = new RequestCheckIsConfirm();
        request.id = groupId;
        String hostUrl;
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        if (isCompany) {
            hostUrl = Servers.server_network_group;
        } else {
            hostUrl = CommonServer.server_network_group;
        }
        callback.onStart();
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), hostUrl, false);
        yqNetWork.postSilent(request, new YQNetCallBack<CheckIsConfirmResponse>() {
            @Override
            public void onSuccess(CheckIsConfirmResponse resp) {
                super.onSuccess(resp);
                callback.onSuccess(resp);
            }

            @Override
            public CheckIsConfirmResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, CheckIsConfirmResponse.class);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

        });
    }

    /**
     * Sends a type 22 request for the requester to join through a QR code. The requester's own id
     * is the only entry in userIds, and chatid goes in req.id. Unlike the invite request, no local
     * notice is stored.
     */
    public static void requestQrcodeJoinGroupConfirm(String userId, String groupId, int groupType, String reason,
                                                     String chatid, ResponseCommonCallBack callback) {
        Request083.RequestQrcodeJoin req = new Request083.RequestQrcodeJoin();
        req.userId = userId;
        req.type = 22;
        req.groupId = Long.parseLong(groupId);
        req.reason = reason;
        req.id = chatid;
        List<String> inviteIds = new ArrayList<>();
        inviteIds.add(userId);
        String content = "有1位成员想通过扫描二维码加入圈聊";
        Chat.InviteNoticeInfo info = new Chat.InviteNoticeInfo();
        info.text = content;
        info.status = 0;
        req.content = AESOperator.getInstance().encrypt(GsonUtils.toJson(info));
        req.userIds = inviteIds;
        String hostUrl;
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        if (isCompany) {
            hostUrl = Servers.server_network_group;
        } else {
            hostUrl = CommonServer.server_network_group;
        }
        callback.onStart();
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), hostUrl, false);
        yqNetWork.postSilent(req, new YQNetCallBack<Response083>() {
            @Override
            public void onSuccess(Response083 resp) {
                super.onSuccess(resp);
                ToastUtil.showShort("发送成功");
                callback.onSuccess();
            }

            @Override
            public Response083 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response083.class);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showShort("发送失败");
            }
        });
    }

    /**
     * Joins the names with "、", for example ["A", "B", "C"] gives "A、B、C", then sends a text
     * message to groupId with custom type 7 and a CustomNotice whose first argument is 1. An empty
     * list gives an empty name part.
     */
    private void sendMessage(List<String> names){
        StringBuffer sb = new StringBuffer("");
        int len = names.size();
        for(int i = 0; i < len; i++){
            String name = names.get(i);
            if((i+1) == len){
                sb.append(name);
            }else{
                sb.append(name).append("、");
            }
        }
        String content = MyApplication.getApplication().getUserInfo().name + "邀请" + sb.toString() + "加入了圈聊";
        EMMessage message = EMMessage.createTxtSendMessage("[普通通知]", groupId);
        message.setAttribute("msg_custom_type", 7);
        message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1,content)));
        // The message is sent as chat type 2; mEMCallBack handles the result.
        MessageSendController.sendMessage(message, 2, mEMCallBack);

    }

    /**
     * On success it refreshes the chat UI for groupId; errors and progress are ignored.
     */
    EMCallBack mEMCallBack = new EMCallBack() {
        @Override
        public void onSuccess() {
            MessageSendController.refreshUi(groupId);
        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onProgress(int i, String s) {

        }
    };
    /**
     * 17 timestamp digits plus a random number from 100 to 999 give 20 characters.
     */
    public static  String get20SeqNum(){
        return getDateTimeSeq() + (100 + new Random().nextInt(900));
    }

    @SuppressLint("SimpleDateFormat")
    public static  String getDateTimeSeq(){
        // A new formatter on each call, using the default time zone, gives millisecond-resolution
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

}
