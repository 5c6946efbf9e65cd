/*
 * Drives the member-picking screens that either create a group chat from the chosen users or add
 * them to an existing one. The "funcType" extra, read in initDataFromIntent, decides what the
 * confirm menu built by initRightMenu does. In create mode, one other user leads to a two-person
 * chat, and more lead to a work or life group. In invite mode, the users are added directly or an
 * invitation request is sent for approval. mSelectedUsers is the shared selection, and
 * updateSelectedMembers keeps it, the search layout and the button count in step. Subclasses run
 * company and local searches, which each set a finished flag and call the refreshSearchResult
 * hook. The static helpers are self-contained, so other screens can call them.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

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
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request075;
import cn.com.peltevel.fiberhome.http.request.Request076New;
import cn.com.peltevel.fiberhome.http.request.Request077;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.Request133;
import cn.com.peltevel.fiberhome.http.request.RequestCheckIsConfirm;
import cn.com.peltevel.fiberhome.http.response.CheckIsConfirmResponse;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response076;
import cn.com.peltevel.fiberhome.http.response.Response077;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberByDeptActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziDbHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建圈子： 邀请成员到通讯录中的圈子、邀请成员到单聊
 */

public abstract class AddQuanMemberBaseActivity extends BaseActivity {

    /**
     * Values of functionType taken from the "funcType" extra; CREATE_QUAN is used when the extra
     * is absent.
     */
    public static final int FUNCTION_TYPE_CREATE_QUAN = 0;
    public static final int FUNCTION_TYPE_INVITE_MEMBER = 1;
    public static final int FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE = 2;

    protected int functionType;
    protected String groupId;
    /**
     * Matters only in invite mode when isGroup is false: true routes the confirm button to the
     * reason dialog and an approval request instead of a direct invite.
     */
    protected boolean isComfirm;
    protected boolean isGroup;
    /**
     * Defaults to QuanZiGroup.TYPE_WORK; QuanZiGroup.isCompany on it picks work versus life
     * creation and which server the invite helpers call.
     */
    protected int targetGroupType;
    /**
     * The peer when the group starts from a one-to-one chat; its fields are copied into otherId,
     * otherName, otherTxpic and otherEmail, which stay null when the extra is missing.
     */
    protected ContactDataInfo otherUserInfo;
    protected String otherId;
    protected String otherName;
    protected String otherTxpic;
    protected String otherEmail;
    /**
     * Searched locally by searchFromLocalFriendAndFamilyContact; it is not assigned in this class,
     * and while null the local search finishes with no matches.
     */
    protected List<Response190.Contact> relationList;
    protected QuanZiSearchLayout mSearchLayout;
    /**
     * The current selection read by every create and invite path and by the button label;
     * updateSelectedMembers is the only method here that changes it.
     */
    protected List<Response073.UserInfo> mSelectedUsers = new ArrayList<>();
    protected List<Response190.Contact> mSearchedFriendList =  new ArrayList<>();
    protected List<Response073.UserInfo> mSearchedCompanyList = new ArrayList<>();
    protected List<String> searchStrList = new ArrayList<>();
    protected TextView rightMenu;
    /**
     * Holds the in-flight company search so that starting a new search or calling
     * cancelLastRequest can cancel it, leaving only the latest response to fill
     * mSearchedCompanyList.
     */
    protected YQNetWork companySearchRequest = null;

    /**
     * Each flag turns true when its search source completes, so refreshSearchResult can tell which
     * results are in; nothing in this class sets them back to false.
     */
    protected boolean companyQueryFinished = false;
    protected boolean localFilterFinished = false;

    /**
     * Must run before the selection is confirmed, since the confirm handler and creation requests
     * read functionType, groupId, the group type and the peer fields it sets.
     */
    protected void initDataFromIntent() {
        Intent intent = getIntent();
        functionType = intent.getIntExtra("funcType", FUNCTION_TYPE_CREATE_QUAN);
        groupId = intent.getStringExtra("groupId");
        isComfirm = intent.getBooleanExtra("isComfirm",false);
        isGroup = intent.getBooleanExtra("isGroup", false);
        targetGroupType = intent.getIntExtra("targetGroupType", QuanZiGroup.TYPE_WORK);
        otherUserInfo = (ContactDataInfo) intent.getSerializableExtra("otherUser");
        if(otherUserInfo != null){
            otherId = otherUserInfo.userId;
            otherName = otherUserInfo.userName;
            otherTxpic = otherUserInfo.userTxpic;
            otherEmail = otherUserInfo.userEmail;
        }

        // The member manager is kept only for invites, where isMemberClickedEnabled uses it to
        // block users who are already in the group; every other mode starts by clearing it.
        if(functionType != FUNCTION_TYPE_INVITE_MEMBER){
            QuanziMemManager.getInstance().clear();
        }
    }

    /**
     * Builds the confirm menu and routes a click by mode. For example, functionType 1 with isGroup
     * false and isComfirm true opens the reason dialog, while isGroup true invites directly
     * whatever isComfirm holds. Creation modes pass the whole selection to
     * requestCreateQuanziBySelectedMembers.
     */
    protected void initRightMenu(){
        rightMenu = titleView.createRightTextMenu(this, R.string.confirm2,R.color.right_menu_text_color,new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE
                        || functionType == FUNCTION_TYPE_CREATE_QUAN) {
                    requestCreateQuanziBySelectedMembers(mSelectedUsers);
                } else if (functionType == FUNCTION_TYPE_INVITE_MEMBER) {
                    if(!isGroup) {
                        if(isComfirm){
                            judgeQuanzhu();
                        }else {
                            inviteSelectedMembersToGroup(groupId, targetGroupType, mSelectedUsers);
                        }
                    }else {
                        inviteSelectedMembersToGroup(groupId, targetGroupType, mSelectedUsers);
                    }
                }
            }
        });
        // With nothing selected yet, the menu starts disabled and shows the plain label.
        updateRightMenu(0);
        titleView.addRightMenu(rightMenu);
    }

    /**
     * Shows the invite dialog. On confirm, it sends the trimmed reason text with userId, groupId
     * and the selection through requestInviteMemberConfirm, using a null inviteId. The dialog is
     * dismissed as soon as the request is issued, without waiting for the response. On success the
     * selection screens and QuanZiInfoActivity are closed and the member manager is cleared.
     */
    private void judgeQuanzhu() {
            Dialog dialog = DialogUtil.showInviteDialog(this);
            final EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
            final Button btCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            final Button btConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content=etContent.getText().toString().trim();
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
                            finishRelevantActivitys();
                            QuanziMemManager.getInstance().clear();
                            ActivityCollector.finishActivity(QuanZiInfoActivity.class);
                        }
                    });
                    dialog.dismiss();
                }
            });
            dialog.show();
    }

    /**
     * Enables the menu only for a non-zero count and puts the count in the label; for example, 3
     * gives "确定(3)" and 0 gives the confirm2 string.
     */
    protected void updateRightMenu(int itemCount) {
        rightMenu.setEnabled(itemCount != 0);
        if (itemCount == 0) {
            rightMenu.setText(R.string.confirm2);
        }else {
            StringBuffer buffer = new StringBuffer("确定(");
            buffer.append(itemCount).append(")");
            rightMenu.setText(buffer.toString());
        }
    }

    /**
     * Changes the list and the search layout together, then refreshes the count. The add path does
     * not check for an existing entry, so adding the same user twice counts it twice; removal
     * relies on UserInfo equality.
     */
    protected void updateSelectedMembers(Response073.UserInfo user , boolean isAdd) {
        if (isAdd) {
            mSelectedUsers.add(user);
            mSearchLayout.addMember(user);
        } else {
            mSelectedUsers.remove(user);
            mSearchLayout.removeMember(user);
        }
        updateRightMenu(mSelectedUsers.size());
    }

    /**
     * Returns false for any id QuanziMemManager reports as already in the group, so those entries
     * cannot be picked.
     */
    protected static boolean isMemberClickedEnabled(String id) {
        return !QuanziMemManager.getInstance().isQuanMember(id);
    }

    /**
     * Sends a company-contact name search, first cancelling any earlier request so older results
     * cannot overwrite newer ones. onSuccess only stores response.resultMap.objList. Marking
     * completion and refreshing happen in onFinish.
     */
    protected void requestSearchFromCompanyContact(String searchStr){
        Request075 req = new Request075();
        req.name = searchStr;
        GsonUtils.toJson(req);
        if(companySearchRequest != null){
            companySearchRequest.cancel();
        }
        companySearchRequest = new YQNetWork(this, Servers.server_network);
        companySearchRequest.postRequest(req, new YQNetCallBack<Response073>(){
            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }

            @Override
            public void onSuccess(Response073 response) {
                super.onSuccess(response);
                mSearchedCompanyList= response.resultMap.objList;
            }

            @Override
            public void onFinish() {
                companyQueryFinished = true;
                refreshSearchResult();
            }
        });
    }

    /**
     * Cancels the pending company search and drops the reference so a later call does nothing.
     */
    protected void cancelLastRequest(){
        if(companySearchRequest != null){
            companySearchRequest.cancel();
            companySearchRequest = null;
        }
    }

    /**
     * Empty hook for subclasses to render mSearchedFriendList and mSearchedCompanyList; it is
     * called each time one search source finishes, so it may run before the other source is done.
     */
    protected void refreshSearchResult(){
    }

    /**
     * Does a case-sensitive substring match on contact names and appends hits to
     * mSearchedFriendList; for example, "张" matches "张三". Names that are null or empty never
     * match, and an empty search string matches every named contact. When relationList is null,
     * the method sets the flag and returns without calling refreshSearchResult.
     */
    protected void searchFromLocalFriendAndFamilyContact(String searchStr){
        if(relationList == null){
            localFilterFinished = true;
            return;
        }

        for(Response190.Contact item : relationList) {
            if(!TextUtils.isEmpty(item.name) && item.name.indexOf(searchStr) != -1) {
                mSearchedFriendList.add(item);
           }
        }
        localFilterFinished = true;
        refreshSearchResult();
    }

    /**
     * Removes the current user from the selection so the creator is not counted twice, then checks
     * the size against the "quanzilimit" preference (default 99). The total counts the creator, so
     * a total of 2 makes a two-person chat and anything larger makes a work or life group, chosen
     * by targetGroupType.
     */
    protected void requestCreateQuanziBySelectedMembers(List<Response073.UserInfo> selectedMems) {
        final List<Response073.UserInfo> finalSelected = new ArrayList<Response073.UserInfo>();
        for ( Response073.UserInfo info : selectedMems) {
            if(!userId.equals(info.id)){
                finalSelected.add(info);
            }
        }

        // The limit is compared with the number of other members only; for example, with limit 99,
        // choosing 100 others shows the toast and sends nothing.
        if (!(finalSelected.size() <= PreferenceUtils.getPrefInt(this, "quanzilimit", 99))) {
            showToast("一个圈子只能包含 " + PreferenceUtils.getPrefInt(this, "quanzilimit", 99) + "个全成员");
        }else {
            int createGroupTotalMember = finalSelected.size() + 1;

            // In create mode the single other member is the one selected. From a one-to-one chat,
            // a UserInfo is built for the peer and used only if the selection contains it, as
            // judged by UserInfo equality. Otherwise creation falls through to a group made of the
            // peer plus the selected user.
            if(createGroupTotalMember == 2) { //只有两个人的情况
                Response073.UserInfo tmpUser ;
                if(functionType == FUNCTION_TYPE_CREATE_QUAN){
                    tmpUser = finalSelected.get(0);
                }else {
                    tmpUser = new Response073.UserInfo(otherId, otherName, otherEmail);
                    tmpUser.txpic = otherTxpic;
                }

                if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE
                        && !finalSelected.contains(tmpUser)) {
                    // 从单聊发起且未选中对方时，按多人圈子创建
                } else {
                    // Returning here stops the group-creation branch below from also running.
                    requestCreateSingleQuanzi(tmpUser.id, tmpUser.name, tmpUser.txpic);
                    return;
                }
            }

            if (QuanZiGroup.isCompany(targetGroupType)) {
                requestCreateWorkQuanzi(finalSelected);
            } else {
                requestCreateLifeQuanzi(finalSelected);
            }
        }
    }

    /**
     * 创建工作圈
     */
    private void requestCreateWorkQuanzi(List<Response073.UserInfo> finalSelected) {
        Request076New req = new Request076New();
        req.createId = userId;
        List<String> mSelectedEmais =new ArrayList<String>();
        mSelectedEmais.add(MyApplication.getApplication().getUserInfo().getEmail());
        if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE){
            mSelectedEmais.add(otherEmail);
        }
        for (Response073.UserInfo info : finalSelected) {
            if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE){
                if(!mSelectedEmais.contains(info.email)){
                    mSelectedEmais.add(info.email);
                }
            }else {
                mSelectedEmais.add(info.email);
            }
        }
        req.emails = mSelectedEmais;

        showLoadingDialog("创建中");
        MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response076 resp = GsonUtils.fromJson(result, Response076.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // The server's notice becomes a local Chat with the same sendState and
                            // contenttype values the life-group path uses, and is then saved under
                            // the new group id.
                            Chat chat = new Chat();
                            chat.sendState = 6;
                            chat.content = resp.resultMap.noticemsg;
                            chat.chatid = resp.resultMap.chatid;
                            chat.createdate = resp.resultMap.createDate;
                            chat.contenttype = 7;

                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                            m.save();

                            // A new local record is made only if none exists, owned by the current
                            // user as a work group in the session's company; an existing record
                            // keeps its owner, type and company and gets only the fields set
                            // below.
                            QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(resp.resultMap.id);
                            if ( quanZiGroup == null) {
                                quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                                quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
                                quanZiGroup.setJoinDate(resp.resultMap.createDate);
                                quanZiGroup.setType(QuanZiGroup.TYPE_WORK);
                                quanZiGroup.setCompanyId(UserSession.session().getCompanyId());
                            }

                            quanZiGroup.setCreateName(resp.resultMap.groupName);
                            quanZiGroup.setGroupCount(resp.resultMap.groupcount);

                            // Joins the image URLs with '#' and drops the leading one; for
                            // example, ["a","b"] becomes "#a#b" and then "a#b".
                            StringBuffer s = new StringBuffer();
                            for (String url : resp.resultMap.groupImg) {
                                s.append("#").append(url);
                            }
                            quanZiGroup.setUsersPic(s.substring("#".length()));

                            // Builds the member-name text from the FROM_SINGLE flag, the number 4,
                            // groupId and the filtered selection, and adds it to the group.
                            String names = QuanZiGroup.getQuanziGroupMemberNames(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE, 4, groupId, finalSelected);
                            quanZiGroup.addQuanziGroupMemberNames(names);

                            quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                            // Tells local listeners about the new notice (noticeType 1) with the
                            // group id and the saved message's database id, which is why the
                            // message is saved earlier.
                            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 1);
                            intent.putExtra("groupId", resp.resultMap.id);
                            intent.putExtra("dbChatId", m.getId());
                            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

                            ChatActivity.intoChat(AddQuanMemberBaseActivity.this, resp.resultMap.id,false);
                            finishRelevantActivitys();
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * 创建两人单聊圈子
     */
    private void requestCreateSingleQuanzi(final String otherId, final String otherName, final String otherTxpic) {
        Request096 req = new Request096();
        req.ids = new String[]{userId, otherId};
        showLoadingDialog("圈子创建中..");
        MyHttpUtils.post(false, CommonServer.server_network,req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if(result != null){
                    Response096 response = GsonUtils.fromJson(result,Response096.class);
                    if(response != null){
                        if(response.code == 0){
                            QuanZiGroup qzg = null;
                            String groupid = response.resultMap.groupId;
                            if (!TextUtils.isEmpty(groupid)) {
                                // The record is looked up by the returned id; if the id is empty
                                // or no record exists, a new QuanZiGroup is built from that id.
                                qzg = QuanziDbHelper.getQuanziGroup(0L, Long.parseLong(groupid));
                            }
                            if (qzg == null) {
                                qzg = new QuanZiGroup(Long.parseLong(groupid));
                            }

                            qzg.setOwnerId(Long.parseLong(userId));
                            qzg.setJoinDate(response.resultMap.createdate);
                            qzg.setType(QuanZiGroup.TYPE_SINGLE);
                            qzg.setCompanyId(null);
                            qzg.setCreateName(otherName);
                            qzg.setUsersPic(otherTxpic);
                            qzg.saveOrUpdate();

                            QuanziListHelper.refreshQuanziList(qzg.getGroupId());

                            ChatActivity.intoChat(context, Long.parseLong(groupid),false);
                            finishRelevantActivitys();
                        }else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建生活圈
     */
    private void requestCreateLifeQuanzi(List<Response073.UserInfo> selectedMems) {
        Request133 request133 = new Request133();
        request133.createId = MyApplication.getApplication().getUserId_2();
        request133.type =5;
        request133.createName = MyApplication.getApplication().getUserInfo().name;

        final List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(MyApplication.getApplication().getUserInfo().name);
        ids.add(MyApplication.getApplication().getUserIdLong());
        if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE){
            ids.add(Long.parseLong(otherId));
            names.add(otherName);
        }
        for (Response073.UserInfo item: selectedMems) {
            // Every kept id must parse as a long, because Long.parseLong throws
            // NumberFormatException otherwise.
            if(!TextUtils.isEmpty(item.id)){
                if(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE){
                    Long tmpid = Long.parseLong(item.id);
                    if(!ids.contains(tmpid)){
                        ids.add(tmpid);
                        names.add(item.name);
                    }
                }else {
                    ids.add(Long.parseLong(item.id));
                    names.add(item.name);
                }
            }
        }
        request133.ids = ids;

        showLoadingDialog("创建中");
        MyHttpUtils.post(false,CommonServer.server_network_group, request133, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response076 resp = GsonUtils.fromJson(result, Response076.class);
                    if(resp != null) {
                        if (resp.code == 0) {
                            Chat chat = new Chat();
                            chat.sendState = 6;
                            chat.content = resp.resultMap.noticemsg;
                            chat.createdate = resp.resultMap.createDate;
                            chat.chatid = resp.resultMap.chatid;
                            chat.contenttype = 7;

                            // The existing record is looked up with 0L as the first argument, as
                            // in requestCreateSingleQuanzi; only a missing record gets the
                            // creator, join date, TYPE_LIFE and null company set.
                            QuanZiGroup quanZiGroup = QuanziDbHelper.getQuanziGroup(0L,resp.resultMap.id);
                            if (quanZiGroup == null) {
                                quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                                quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
                                quanZiGroup.setJoinDate(resp.resultMap.createDate);
                                quanZiGroup.setType(QuanZiGroup.TYPE_LIFE);
                                quanZiGroup.setCompanyId(null);
                            }

                            quanZiGroup.setCreateName(resp.resultMap.groupName);
                            quanZiGroup.setGroupCount(resp.resultMap.groupcount);

                            StringBuffer s = new StringBuffer();
                            for (String url :resp.resultMap.groupImg) {
                                s.append("#").append(url);
                            }
                            quanZiGroup.setUsersPic(s.substring("#".length()));


                            // Unlike the work path, the member-name text is built from the locally
                            // gathered names list rather than from the selection.
                            String name = QuanZiGroup.getQuanziAddedMemberNames(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE,groupId, names);
                            quanZiGroup.addQuanziGroupMemberNames(name);

                            quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                            m.save();

                            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 1);
                            intent.putExtra("groupId", resp.resultMap.id);
                            intent.putExtra("dbChatId", m.getId());
                            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

                            ChatActivity.intoChat(AddQuanMemberBaseActivity.this, resp.resultMap.id,false);

                            finishRelevantActivitys();
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes every screen of the member-selection flow so that, after creation or invitation, the
     * user lands on the chat or the earlier screen.
     */
    private void finishRelevantActivitys() {
        ActivityCollector.finishActivity(SelectQuanMemberActivity.class);
        ActivityCollector.finishActivity(SelectQuanTypeActivity.class);
        ActivityCollector.finishActivity(MoreContactMemberActivity.class);
        ActivityCollector.finishActivity(QuanZiAddMemberActivity.class);
        ActivityCollector.finishActivity(QuanZiAddMemberByDeptActivity.class);
    }

    /**
     * Invites as the current user using that user's id and name. The callback drives the loading
     * dialog, and on success it closes the flow and the group info screen and clears the member
     * manager.
     */
    private void inviteSelectedMembersToGroup(String groupId, int groupType, List<Response073.UserInfo> selectedMems) {
        inviteSelectedMembersToGroup(MyApplication.getApplication().getUserId_2(),
                MyApplication.getApplication().getUserInfo().getName(), groupId, groupType, selectedMems,
                new ResponseCommonCallBack() {
                    @Override
                    public void onSuccess() {
                        finishRelevantActivitys();
                        QuanziMemManager.getInstance().clear();
                        ActivityCollector.finishActivity(QuanZiInfoActivity.class);
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog("添加中");
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Plain invite: no inviteId and not from a QR code, so company groups are invited by email.
     */
    public static void inviteSelectedMembersToGroup(String inviterUserId, String inviterUserName, String groupId,
            int groupType, List<Response073.UserInfo> selectedMems, ResponseCommonCallBack callback) {
        inviteSelectedMembersToGroup(inviterUserId, inviterUserName, groupId, groupType, null, false, selectedMems, callback);
    }

    /**
     * Invite with an inviteId; a non-empty one makes company groups use user ids instead of
     * emails.
     */
    public static void inviteSelectedMembersToGroup(String inviterUserId, String inviterUserName, String groupId,
            int groupType, String inviteId, List<Response073.UserInfo> selectedMems, ResponseCommonCallBack callback) {
        inviteSelectedMembersToGroup(inviterUserId, inviterUserName, groupId, groupType, inviteId, false, selectedMems, callback);
    }

    /**
     * 邀请成员加入圈子，公司圈普通邀请按邮箱，其余按用户id
     */
    public static void inviteSelectedMembersToGroup(String inviterUserId, String inviterUserName, final String groupId,
            final int groupType, String inviteId, boolean isQrcode, List<Response073.UserInfo> selectedMems,
            final ResponseCommonCallBack callback) {
        Request077 req = new Request077();
        req.name = inviterUserName;
        req.id = groupId;
        req.userId = inviterUserId;
        int createGroupTotalMember = selectedMems.size();
        List<Long> selectedIds = new ArrayList<>();
        String[] selectedEmails = new String[createGroupTotalMember];
        int i = 0;
        final List<String> selectedNames = new ArrayList<>();
        for (Response073.UserInfo info : selectedMems) {
            selectedEmails[i] = info.email;
            if (!TextUtils.isEmpty(info.id) && !"null".equals(info.id)) {
                selectedIds.add(Long.parseLong(info.id));
                selectedNames.add(info.name);
            }
            i++;
        }
        // onStart runs before the request is posted, and onFinish runs first in the response
        // handler, before success or failure is reported.
        callback.onStart();
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        String url;
        if (isCompany) {
            // Both company branches use the same URL and differ only in sending emails or ids;
            // non-company groups go to CommonServer.
            if (TextUtils.isEmpty(inviteId) && !isQrcode) {
                url = Servers.server_network_group;
                req.emails = selectedEmails;
            } else {
                url = Servers.server_network_group;
                req.ids = selectedIds;
            }
        } else {
            url = CommonServer.server_network_group;
            req.ids = selectedIds;
        }
        req.inviteId = inviteId;
        req.isQRCode = isQrcode;
        MyHttpUtils.post(false, url, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                callback.onFinish();
                if (result != null) {
                    Response077 resp = GsonUtils.fromJson(result, Response077.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            if (resp.resultMap != null) {
                                ChatHelper.updateGroupInfoToDb(groupId, groupType,
                                        CompanyHelper.getCompanyIdWithType(groupType), resp.resultMap.joindate,
                                        resp.resultMap.groupName, resp.resultMap.groupcount, resp.resultMap.groupImg,
                                        selectedNames, resp.resultMap.isLuckyDraw);
                                ChatHelper.insertAndRefreshNewNoticeChat(resp.resultMap.chatid,
                                        resp.resultMap.noticemsg, resp.resultMap.joindate, Long.parseLong(groupId), 1);
                            }
                            // Both the no-argument and the response-taking success callbacks are
                            // invoked, in that order, so a caller may override either one.
                            callback.onSuccess();
                            callback.onSuccess(resp);
                        } else {
                            callback.onFail();
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 需圈主确认时，向圈主发送邀请申请
     */
    public static void requestInviteMemberConfirm(String userId, final String groupId, int groupType, String reason,
            String inviteId, List<Response073.UserInfo> selectedMems, final ResponseCommonCallBack callback) {
        Request083.RequestInviteMember req = new Request083.RequestInviteMember();
        req.userId = userId;
        req.type = 19;
        req.groupId = Long.parseLong(groupId);
        req.reason = reason;
        req.inviteId = inviteId;
        List<String> inviteIds = new ArrayList<>();
        for (Response073.UserInfo user : selectedMems) {
            if (!TextUtils.isEmpty(user.id) && !"null".equals(user.id)) {
                inviteIds.add(user.id);
            }
        }
        if (inviteIds.size() == 0) {
            ToastUtil.showShort("请选择注册用户加入圈聊");
        } else {
            String content = MyApplication.getApplication().getUserInfo().name + "想邀请" + inviteIds.size()
                    + "位新成员加入圈聊";
            Chat.InviteNoticeInfo info = new Chat.InviteNoticeInfo();
            info.text = content;
            info.status = 0;
            req.content = AESOperator.getInstance().encrypt(GsonUtils.toJson(info));
            req.userIds = inviteIds;
            boolean isCompany = QuanZiGroup.isCompany(groupType);
            String hostUrl;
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
                    // On success a local notice of type 11 is inserted into the group's chat
                    // before the toast and callback.onSuccess.
                    ChatHelper.insertAndRefreshNewNoticeChat("圈聊邀请已发送给圈主，请等待圈主确认",
                            resp.resultMap.createdate, Long.valueOf(groupId).longValue(), 11);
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

                // Errors only show a toast; the callback's onFail is not called here, and onFinish
                // is left to the network layer.
                @Override
                public void onError(int code, String message) {
                    ToastUtil.showShort("发送失败");
                }
            });
        }
    }

    /**
     * 查询圈子是否需要圈主确认
     */
    public static void requestCheckGroupConfirm(String groupId, int groupType, final ResponseCommonCallBack callback) {
        RequestCheckIsConfirm request = new RequestCheckIsConfirm();
        request.id = groupId;
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        String hostUrl;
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
     * 扫描二维码加入圈子时，向圈主发送加入申请
     */
    public static void requestQrcodeJoinGroupConfirm(String userId, String groupId, int groupType, String reason,
            String chatid, final ResponseCommonCallBack callback) {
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
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        String hostUrl;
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
}
