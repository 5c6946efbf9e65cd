/*
 * Drives the member-picking screens for circle chats: it reads which flow was launched (create a
 * circle, invite into an existing one, or grow a one-to-one chat into a group), tracks the picked
 * users and the count on the confirm button, and sends the matching request when the user
 * confirms. Two search helpers fill a company result list and a local friend result list, set a
 * finished flag each and call refreshSearchResult. A successful creation writes the group and a
 * notice message locally, broadcasts a refresh, opens the chat and closes the selection screens.
 * The public static methods let other screens send invitations, owner-confirmation requests and
 * QR-code join requests on their own.
 */
package cn.com.peltevel.fiberhome.moudle.union;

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
import cn.com.peltevel.fiberhome.http.request.Request076New;
import cn.com.peltevel.fiberhome.http.request.Request077;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.Request133;
import cn.com.peltevel.fiberhome.http.request.RequestCheckIsConfirm;
import cn.com.peltevel.fiberhome.http.request.UNION_QUERY;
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
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.MoreContactMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.QuanziMemManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanTypeActivity;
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
 * Holds the shared state and requests for the selection screens; a concrete subclass must assign
 * mSearchLayout before updateSelectedMembers runs and must call initRightMenu before
 * updateRightMenu or updateSelectedMembers, since both dereference these fields.
 */
public abstract class UnionMemberBaseActivity extends BaseActivity {
    /**
     * Values carried in the "funcType" intent extra; initDataFromIntent falls back to
     * FUNCTION_TYPE_CREATE_QUAN when the extra is absent.
     */
    public static final int FUNCTION_TYPE_INVITE_MEMBER = 1;
    public static final int FUNCTION_TYPE_CREATE_QUAN = 0;
    public static final int FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE = 2;

    protected int functionType;//0：创建群，1：邀请群成员 2:单聊增加群聊
    protected String groupId;
    /**
     * When true and the target is not a group, confirming asks the circle owner to approve the
     * invitation instead of adding members directly.
     */
    protected boolean isComfirm;
    protected boolean isGroup;
    /**
     * Passed to QuanZiGroup.isCompany to choose between the company and the common servers and
     * between the work and life creation paths; defaults to 2 when the intent omits it.
     */
    protected int targetGroupType;
    /**
     * Copied from otherUserInfo in the one-to-one flow; they stay null when no "otherUser" extra
     * was sent.
     */
    protected String otherId;
    protected String otherName;
    protected String otherTxpic;
    protected String otherEmail;

    protected QuanZiSearchLayout mSearchLayout;

    protected ContactDataInfo otherUserInfo;
    protected TextView rightMenu;

    /**
     * The users ticked in the picker, in pick order; its size drives the confirm button label and
     * it is the list sent on confirm.
     */
    protected List<Response073.UserInfo> mSelectedUsers = new ArrayList<>();

    /**
     * The local friend and family contacts to filter; when null, the local search finishes at once
     * with no matches.
     */
    protected List<Response190.Contact> relationList;
    protected List<Response190.Contact> mSearchedFriendList = new ArrayList<>();
    protected List<Response073.UserInfo> mSearchedCompanyList = new ArrayList<>();

    protected List<String> searchStrList = new ArrayList<>();
    /**
     * The company search currently in flight, kept so that a newer search can cancel it before
     * starting.
     */
    protected YQNetWork companySearchRequest = null;

    /**
     * Set true when each half of a search completes; this class never resets them, so they only
     * show that a half has completed at least once.
     */
    protected boolean companyQueryFinished = false;
    protected boolean localFilterFinished = false;

    /**
     * Reads the launch extras into fields; call it before any other method here, because the flow
     * type, group id and other user all come from it.
     */
    protected void initDataFromIntent() {
        Intent intent = getIntent();
        functionType = intent.getIntExtra("funcType", FUNCTION_TYPE_CREATE_QUAN);
        groupId = intent.getStringExtra("groupId");
        isComfirm = intent.getBooleanExtra("isComfirm", false);
        isGroup = intent.getBooleanExtra("isGroup", false);
        targetGroupType = intent.getIntExtra("targetGroupType", 2);
        otherUserInfo = (ContactDataInfo) intent.getSerializableExtra("otherUser");
        // Without an "otherUser" extra the four other* fields keep their previous values, null on
        // a fresh activity.
        if (otherUserInfo != null) {
            otherId = otherUserInfo.userId;
            otherName = otherUserInfo.userName;
            otherTxpic = otherUserInfo.userTxpic;
            otherEmail = otherUserInfo.userEmail;
        }

        // In the create flows the shared member manager is emptied so nothing left from an earlier
        // screen stays marked; in the invite flow its contents are kept and isMemberClickedEnabled
        // consults them.
        if (functionType != UnionMemberBaseActivity.FUNCTION_TYPE_INVITE_MEMBER) {
            QuanziMemManager.getInstance().clear();
        }
    }

    /**
     * Builds the confirm menu and routes its click by flow: both create flows go to creation,
     * while invite adds directly unless this is a non-group target that needs owner confirmation,
     * in which case the reason dialog opens. It starts disabled because the count is 0.
     */
    protected void initRightMenu() {
        rightMenu = titleView.createRightTextMenu(this, R.string.confirm2, R.color.right_menu_text_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE//单聊新增群聊
                        || functionType == FUNCTION_TYPE_CREATE_QUAN) {//完全新建

                    requestCreateQuanziBySelectedMembers(mSelectedUsers);

                } else if (functionType == FUNCTION_TYPE_INVITE_MEMBER) {//邀请成员

                    if (isGroup) {
                        inviteSelectedMembersToGroup(groupId, targetGroupType, mSelectedUsers);
                    } else {
                        if (isComfirm) {
                            judgeQuanzhu();
                        } else {
                            inviteSelectedMembersToGroup(groupId, targetGroupType, mSelectedUsers);
                        }
                    }
                }
            }
        });
        updateRightMenu(0);
        titleView.addRightMenu(rightMenu);
    }

    /**
     * Shows the invite-reason dialog; confirming sends the trimmed text as the reason with no
     * invite id, using the inherited userId as inviter. The dialog is dismissed right after the
     * request is started, whatever the response.
     */
    private void judgeQuanzhu() {//弹出邀请理由输入框，确认后发送需圈主确认的邀请

        final Dialog dialog = DialogUtil.showInviteDialog(this);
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

                    // On success the selection screens and the circle info screen are closed and
                    // the shared member list is emptied, so returning does not show stale members.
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
     * Enables the menu only for a non-zero count and shows the count in the label, e.g. 3 picked
     * gives "确定(3)"; 0 restores the plain string resource.
     */
    protected void updateRightMenu(int selectNum) {
        rightMenu.setEnabled(selectNum != 0);
        if (selectNum == 0) {
            rightMenu.setText(R.string.confirm2);
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("确定").append("(").append(selectNum).append(")");
            rightMenu.setText(buffer.toString());
        }
    }

    /**
     * Keeps mSelectedUsers and the search layout's chips in step, then refreshes the count.
     * Removal relies on List.remove, so it matches by UserInfo.equals, and adding the same user
     * twice stores it twice.
     */
    protected void updateSelectedMembers(Response073.UserInfo user, boolean isAdd) {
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
     * Returns false for users the shared manager already records as members, so the picker can
     * grey them out.
     */
    protected static boolean isMemberClickedEnabled(String id) {
        return !QuanziMemManager.getInstance().isQuanMember(id);
    }

    /**
     * Starts a company-directory search by name. Any earlier search still running is cancelled
     * first, so a late reply to an old query cannot overwrite the newer results.
     */
    protected void requestSearchFromCompanyContact(String searchStr) {
        UNION_QUERY req = new UNION_QUERY();
        req.name = searchStr;
        GsonUtils.toJson(req);
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
        }
        companySearchRequest = new YQNetWork(this, Servers.server_network);
        companySearchRequest.postRequest(req, new YQNetCallBack<Response073>() {
            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }

            @Override
            public void onSuccess(Response073 result) {
                super.onSuccess(result);
                // Replaces, not appends to, the company results with the server's list.
                mSearchedCompanyList = result.resultMap.objList;
            }

            @Override
            public void onFinish() {
                // Runs on completion whether or not the query succeeded, so the result view is
                // redrawn even after a failure, with the company list unchanged.
                companyQueryFinished = true;
                refreshSearchResult();
            }
        });
    }

    /**
     * Cancels and forgets the running company search, e.g. when the query text is cleared; safe to
     * call when nothing is running.
     */
    protected void cancelLastRequest() {
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
            companySearchRequest = null;
        }
    }

    /**
     * Empty here; both search helpers call it when their half finishes, so an overriding subclass
     * can check the two finished flags and merge mSearchedFriendList with mSearchedCompanyList.
     */
    protected void refreshSearchResult() {

    }

    /**
     * Filters local contacts by a case-sensitive substring of the name; contacts with an empty
     * name are skipped. Matches are appended to mSearchedFriendList, which is not cleared here.
     */
    protected void searchFromLocalFriendAndFamilyContact(String searchStr) {
        // This early return sets the flag but does not call refreshSearchResult.
        if (relationList == null) {
            localFilterFinished = true;
            return;
        }
        for (Response190.Contact item : relationList) {
            if (!TextUtils.isEmpty(item.name)) {
                if (item.name.indexOf(searchStr) != -1) {
                    mSearchedFriendList.add(item);
                }
            }
        }

        localFilterFinished = true;
        refreshSearchResult();
    }

    //创建圈子
    protected void requestCreateQuanziBySelectedMembers(List<Response073.UserInfo> selectedMems) {
        List<Response073.UserInfo> finalSelected = new ArrayList<>();
        for (Response073.UserInfo info : selectedMems) {
            if (!userId.equals(info.id)) {
                finalSelected.add(info);
            }
        }

        // The cap comes from the "quanzilimit" preference, 99 when unset; with 100 other users
        // picked the toast shows and nothing is sent.
        if (finalSelected.size() > PreferenceUtils.getPrefInt(this, "quanzilimit", 99)) {
            showToast("一个圈子只能包含 " + PreferenceUtils.getPrefInt(this, "quanzilimit", 99) + "个全成员");
            return;
        }

        // Example: picks [me, A] leave finalSelected [A], so the total is 2 and a one-to-one chat
        // with A is requested when creating from scratch.
        int createGroupTotalMember = finalSelected.size() + 1;// 加上自己
        if (createGroupTotalMember == 2) {
            Response073.UserInfo tmpUser;
            // From scratch the partner is the single pick; from a one-to-one chat the partner is
            // the existing other user, rebuilt from the stored id, name and email.
            if (functionType == FUNCTION_TYPE_CREATE_QUAN) {
                tmpUser = finalSelected.get(0);
            } else {
                tmpUser = new Response073.UserInfo(otherId, otherName, otherEmail);
            }

            // In the one-to-one-to-group flow with one pick, a single chat is requested only if
            // that pick equals the existing partner by UserInfo.equals; any other pick falls
            // through to create a three-person group.
            if (functionType != FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE || finalSelected.contains(tmpUser)) {
                requestCreateSingleQuanzi(tmpUser.id, tmpUser.name, functionType == FUNCTION_TYPE_CREATE_QUAN ? tmpUser.txpic : otherTxpic);
                return;
            }
        }

        // Company groups go by email to the work endpoint and all others by user id to the life
        // endpoint.
        if (QuanZiGroup.isCompany(targetGroupType)) {
            requestCreateWorkQuanzi(finalSelected);
        } else {
            requestCreateLifeQuanzi(finalSelected);
        }
    }

    /**
     * Sends the member emails to create a work circle. The creator's own email comes first, and in
     * the one-to-one flow the partner's email is added and duplicates are skipped; in the other
     * flows emails are added as picked, without deduplication.
     */
    private void requestCreateWorkQuanzi(final List<Response073.UserInfo> finalSelected) {
        Request076New req = new Request076New();
        req.createId = userId;

        List<String> mSelectedEmais = new ArrayList<>();
        mSelectedEmais.add(MyApplication.getApplication().getUserInfo().getEmail());

        if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
            mSelectedEmais.add(otherEmail);
        }

        for (Response073.UserInfo info : finalSelected) {
            if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
                if (!mSelectedEmais.contains(info.email)) {
                    mSelectedEmais.add(info.email);
                }
            } else {
                mSelectedEmais.add(info.email);
            }
        }
        req.emails = mSelectedEmais;
        showLoadingDialog("创建中");
        // The loading dialog is closed only inside this success callback; an empty or unparseable
        // reply just returns without a toast.
        MyHttpUtils.post(false, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                Response076 resp = GsonUtils.fromJson(result, Response076.class);
                if (resp == null) {
                    return;
                }
                if (resp.code == 0) {
                    // Builds the server's creation notice as a local chat item and saves it as a
                    // message under the new group id, so the chat opens with it.
                    Chat chat = new Chat();
                    chat.sendState = 6;
                    chat.content = resp.resultMap.noticemsg;
                    chat.chatid = resp.resultMap.chatid;
                    chat.createdate = resp.resultMap.createDate;
                    chat.contenttype = 7;
                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                    m.save();

                    // An existing local group keeps its owner, join date, type and company; only a
                    // newly created record gets the current user as owner and the session company.
                    QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(resp.resultMap.id);
                    if (quanZiGroup == null) {
                        quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                        quanZiGroup.setOwnerId(Long.parseLong((MyApplication.getApplication()).getUserId_2()));

                        quanZiGroup.setJoinDate(resp.resultMap.createDate);

                        quanZiGroup.setType(2);
                        quanZiGroup.setCompanyId(UserSession.session().getCompanyId());
                    }
                    quanZiGroup.setCreateName(resp.resultMap.groupName);
                    quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                    // Joins image URLs with '#' and drops the leading separator, e.g. ["a","b"]
                    // builds "#a#b" and stores "a#b".
                    StringBuffer s = new StringBuffer();
                    for (String url : resp.resultMap.groupImg) {
                        s.append("#").append(url);
                    }
                    quanZiGroup.setUsersPic(s.substring("#".length()));
                    String names = QuanZiGroup.getQuanziGroupMemberNames(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE, 4, groupId, finalSelected);
                    quanZiGroup.addQuanziGroupMemberNames(names);

                    quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                    // The local broadcast carries the group id and the saved message's database id
                    // so listening screens can show the new notice without querying the server.
                    Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                    intent.putExtra("noticeType", 1);
                    intent.putExtra("groupId", resp.resultMap.id);
                    intent.putExtra("dbChatId", m.getId());
                    MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

                    ChatActivity.intoChat(UnionMemberBaseActivity.this, resp.resultMap.id, false);
                    // The chat is opened first and then the selection screens behind it are
                    // closed.
                    finishRelevantActivitys();
                } else {
                    showToast(resp.message);
                }
            }

        });
    }

    /**
     * Creates or reuses a one-to-one chat for the current user and the given partner; the
     * partner's name and picture become the group title and image.
     */
    private void requestCreateSingleQuanzi(String otherId, final String otherName, final String otherTxpic) {
        Request096 req = new Request096();
        req.ids = new String[]{userId, otherId};
        showLoadingDialog("圈子创建中..");
        MyHttpUtils.post(false, CommonServer.server_network, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                Response096 response = GsonUtils.fromJson(result, Response096.class);
                if (response == null) {
                    return;
                }

                if (response.code == 0) {
                    QuanZiGroup qzg = null;
                    String groupid = response.resultMap.groupId;

                    // Looks up a local record only for a non-empty returned id; otherwise a new
                    // record is built from the parsed id.
                    if (!TextUtils.isEmpty(groupid)) {
                        qzg = QuanziDbHelper.getQuanziGroup(0L, Long.parseLong(groupid));
                    }

                    if (qzg == null) {
                        qzg = new QuanZiGroup(Long.parseLong(groupid));

                    }
                    // These fields are overwritten even on an existing record, so the local copy
                    // always shows the current user as owner and the partner's details.
                    qzg.setOwnerId(Long.parseLong(userId));
                    qzg.setJoinDate(response.resultMap.createdate);
                    qzg.setType(4);
                    qzg.setCompanyId(null);
                    qzg.setCreateName(otherName);

                    qzg.setUsersPic(otherTxpic);
                    qzg.saveOrUpdate();
                    //刷新外面的列表
                    QuanziListHelper.refreshQuanziList(qzg.getGroupId());
                    ChatActivity.intoChat(context, Long.parseLong(groupid), false);
                    finishRelevantActivitys();

                } else {
                    ToastUtil.showShort(getApplicationContext(), response.message);
                }
            }
        });
    }

    /**
     * Sends user ids to create a life circle, with the current user first by id and name. In the
     * one-to-one flow the partner follows and repeated ids are skipped; picks with an empty id are
     * always left out, and their names are not counted either.
     */
    private void requestCreateLifeQuanzi(final List<Response073.UserInfo> selectedMems) {
        Request133 request133 = new Request133();
        request133.createId = MyApplication.getApplication().getUserId_2();
        request133.type = 5;//生活圈
        request133.createName = MyApplication.getApplication().getUserInfo().name;
        List<Long> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // names is filled in step with ids and later formats the "members added" text for the new
        // group.
        names.add(MyApplication.getApplication().getUserInfo().name);
        ids.add(MyApplication.getApplication().getUserIdLong());
        if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
            ids.add(Long.parseLong(otherId));
            names.add(otherName);
        }
        Long tmpid;
        for (Response073.UserInfo item : selectedMems) {
            if (!TextUtils.isEmpty(item.id)) {
                if (functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
                    tmpid = Long.parseLong(item.id);
                    if (!ids.contains(tmpid)) {
                        ids.add(tmpid);
                        names.add(item.name);
                    }
                } else {
                    ids.add(Long.parseLong(item.id));
                    names.add(item.name);
                }

            }
        }
        request133.ids = ids;
        showLoadingDialog("创建中");
        MyHttpUtils.post(false, CommonServer.server_network_group, request133, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                Response076 resp = GsonUtils.fromJson(result, Response076.class);
                if (resp == null) {
                    return;
                }
                if (resp.code == 0) {

                    Chat chat = new Chat();
                    chat.sendState = 6;
                    chat.content = resp.resultMap.noticemsg;
                    chat.createdate = resp.resultMap.createDate;
                    chat.chatid = resp.resultMap.chatid;
                    chat.contenttype = 7;

                    // Unlike the work path, the group record is updated and its last message set
                    // before the notice message is saved.
                    QuanZiGroup quanZiGroup = QuanziDbHelper.getQuanziGroup(0L, resp.resultMap.id);
                    if (quanZiGroup == null) {
                        quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                        quanZiGroup.setOwnerId(Long.parseLong((MyApplication.getApplication()).getUserId_2()));
                        quanZiGroup.setJoinDate(resp.resultMap.createDate);
                        quanZiGroup.setType(5);
                        quanZiGroup.setCompanyId(null);
                    }
                    quanZiGroup.setCreateName(resp.resultMap.groupName);
                    quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                    StringBuffer s = new StringBuffer();
                    for (String url : resp.resultMap.groupImg) {
                        s.append("#").append(url);
                    }
                    quanZiGroup.setUsersPic(s.substring("#".length()));
                    // Uses the collected names, so skipped picks without an id are absent from the
                    // member text.
                    String name = QuanZiGroup.getQuanziAddedMemberNames(functionType == FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE, groupId, names);
                    quanZiGroup.addQuanziGroupMemberNames(name);
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                    m.save();

                    Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                    intent.putExtra("noticeType", 1);
                    intent.putExtra("groupId", resp.resultMap.id);
                    intent.putExtra("dbChatId", m.getId());
                    MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

                    ChatActivity.intoChat(UnionMemberBaseActivity.this, resp.resultMap.id, false);
                    finishRelevantActivitys();
                } else {
                    showToast(resp.message);
                }
            }
        });

    }

    /**
     * Closes every screen of the member-selection flow that ActivityCollector still tracks, so
     * back navigation does not return into a finished picker.
     */
    private void finishRelevantActivitys() {
        ActivityCollector.finishActivity(SelectQuanMemberActivity.class);
        ActivityCollector.finishActivity(SelectQuanTypeActivity.class);
        ActivityCollector.finishActivity(MoreContactMemberActivity.class);
        ActivityCollector.finishActivity(QuanZiAddMemberActivity.class);
        ActivityCollector.finishActivity(QuanZiAddMemberByDeptActivity.class);
    }

    /**
     * Instance shortcut that invites as the logged-in user and ties the shared callback to this
     * activity's loading dialog and screen cleanup.
     */
    private void inviteSelectedMembersToGroup(final String groupId, final int groupType, List<Response073.UserInfo> selectedMems) {
        inviteSelectedMembersToGroup(MyApplication.getApplication().getUserId_2(),
                MyApplication.getApplication().getUserInfo().getName(), groupId, groupType, selectedMems, new ResponseCommonCallBack() {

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
     * Plain invitation: no invite id and not from a QR code, which for company groups means
     * members are sent by email.
     */
    public static void inviteSelectedMembersToGroup(String inviterUserId,
                                                    String inviterUserName, final String groupId, final int groupType, List<Response073.UserInfo> selectedMems, final ResponseCommonCallBack callback) {
        inviteSelectedMembersToGroup(inviterUserId, inviterUserName, groupId, groupType, null, false, selectedMems, callback);
    }

    public static void inviteSelectedMembersToGroup(String inviterUserId,
                                                    String inviterUserName, final String groupId, final int groupType, String inviteId, List<Response073.UserInfo> selectedMems, final ResponseCommonCallBack callback) {
        inviteSelectedMembersToGroup(inviterUserId, inviterUserName, groupId, groupType, inviteId, false, selectedMems, callback);
    }

    /**
     * Builds the invitation with both an email array and an id list from the picks; the email
     * array has one slot per pick, while ids and names come only from picks with a non-empty id.
     */
    public static void inviteSelectedMembersToGroup(String inviterUserId,
                                                    String inviterUserName, final String groupId, final int groupType, String inviteId, boolean isqrcode, List<Response073.UserInfo> selectedMems, final ResponseCommonCallBack callback) {
        Request077 req = new Request077();
        req.name = inviterUserName;
        req.id = groupId;
        req.userId = inviterUserId;

        int i = 0, createGroupTotalMember = selectedMems.size();
        List<Long> selectedIds = new ArrayList<>();
        String[] selectedEmails = new String[createGroupTotalMember];
        final List<String> selectedNames = new ArrayList<>();
        for (Response073.UserInfo info : selectedMems) {
            selectedEmails[i] = info.email;
            if (!TextUtils.isEmpty(info.id)) {
                selectedIds.add(Long.parseLong(info.id));
                selectedNames.add(info.name);
            }
            i++;
        }
        // onStart fires before the request is posted; onFinish fires first in the reply handler,
        // then exactly one of onSuccess or onFail, or neither if the reply is empty or cannot be
        // parsed.
        callback.onStart();
        String url;
        boolean isCompany = QuanZiGroup.isCompany(groupType);
        // A company group with neither an invite id nor a QR join sends emails; with either it
        // sends ids. Non-company groups always send ids to the common server.
        if (isCompany) {
            if (TextUtils.isEmpty(inviteId) && !isqrcode) {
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
        req.isQRCode = isqrcode;
        MyHttpUtils.post(false, url, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                callback.onFinish();
                if (result == null) {
                    return;
                }
                Response077 resp = GsonUtils.fromJson(result, Response077.class);
                if (resp == null) {
                    return;
                }
                // The local group info and the notice are written only when resultMap is present,
                // but both success callbacks still run without it; the no-argument one runs before
                // the one taking the response.
                if (resp.code == 0) {
                    if (resp.resultMap != null) {
                        ChatHelper.updateGroupInfoToDb(groupId, groupType, CompanyHelper.getCompanyIdWithType(groupType), resp.resultMap.joindate, resp.resultMap.groupName, resp.resultMap.groupcount, resp.resultMap.groupImg, selectedNames, resp.resultMap.isLuckyDraw);
                        ChatHelper.insertAndRefreshNewNoticeChat(resp.resultMap.chatid, resp.resultMap.noticemsg, resp.resultMap.joindate, Long.parseLong(groupId), 1);
                    }
                    callback.onSuccess();
                    callback.onSuccess(resp);

                } else {
                    callback.onFail();
                    ToastUtil.showShort(resp.message);
                }
            }
        });
    }

    /**
     * Asks the circle owner to approve new members. Only picks whose id is non-empty and not the
     * text "null" are sent; if none remain, a toast is shown and the callback is never called, not
     * even onStart.
     */
    public static void requestInviteMemberConfirm(final String userId, final String groupId, int groupType, String reason, String inviteId, List<Response073.UserInfo> selectedMems, final ResponseCommonCallBack callback) {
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

            // The notice text is wrapped as JSON with status 0 and encrypted before it goes in the
            // request content.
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
                    // After sending, a local notice is added to the group so the inviter sees that
                    // approval is pending.
                    ChatHelper.insertAndRefreshNewNoticeChat("圈聊邀请已发送给圈主，请等待圈主确认", resp.resultMap.createdate, Long.valueOf(groupId), 11);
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

                // Errors only show a toast; onSuccess is not called, and onFinish still runs
                // through the override above.
                @Override
                public void onError(int code, String message) {
                    ToastUtil.showShort("发送失败");
                }


            });
        }

    }

    /**
     * Asks the server whether joining this group needs owner confirmation and passes the parsed
     * reply unchanged to callback.onSuccess; the endpoint is chosen by company type as for
     * invitations.
     */
    public static void requestCheckGroupConfirm(final String groupId, int groupType, final ResponseCommonCallBack callback) {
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
     * Requests to join a group through its QR code; the requester is the only id in userIds and
     * the chat id goes in the request's id field.
     */
    public static void requestQrcodeJoinGroupConfirm(final String userId, final String groupId, int groupType, String reason, String chatid, final ResponseCommonCallBack callback) {
        Request083.RequestQrcodeJoin req = new Request083.RequestQrcodeJoin();
        req.userId = userId;
        req.type = 22;
        req.groupId = Long.parseLong(groupId);
        req.reason = reason;
        req.id = chatid;
        List<String> inviteIds = new ArrayList<>();
        inviteIds.add(userId);

        // The fixed notice text is wrapped and encrypted the same way as in
        // requestInviteMemberConfirm.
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

}
