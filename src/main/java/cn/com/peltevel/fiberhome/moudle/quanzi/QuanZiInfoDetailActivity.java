/*
 * Shows one contact's profile and changes the available actions to match how the signed-in user
 * relates to that contact. initView reads the "id" extra. A usable id starts requestData, whose
 * success callback fills relationShip, relation, remark and user and then calls inflateData. Any
 * other id shows a reduced screen whose only action is an invite sent through requestData2.
 * inflateData and the two update...Display methods choose which buttons and title menus appear.
 * onEventMainThread runs those methods again when relationship events arrive. onDestroy cancels
 * the request handles kept in postQueryInfo and postMakeGroup.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request093;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.Request098;
import cn.com.peltevel.fiberhome.http.request.Request192;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response094;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.Response192;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.MyFragment;
import cn.com.peltevel.fiberhome.moudle.me.ScanImageActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily.EditFamilyActvity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field filled by requestData stays null or zero until its response arrives. The dynamic
 * item's click handler, wired in initView, passes user exactly as it is at the moment of the
 * click.
 */
public class QuanZiInfoDetailActivity extends BaseActivity {
    private AvatarTextImageView quan_my_icon;
    private TextView quan_my_name;
    private TextView quan_company;
    private TextView quan_department;
    private TextView quan_mail;
    private TextView tv_dynamic;
    private ImageView quan_my_sex;
    private TextView addFriendBtn;
    private Button quan_btn;
    private View btnLayout;
    private String id;
    private String name;
    /**
     * Set from the profile response, and changed afterwards by requestAddFriend's event and by
     * onEventMainThread.
     */
    private int relationShip;//0非好友，1好友，2家人
    private LinearLayout item_person_info, item_person_dynamic, view_my_item;
    /**
     * Both requestData and requestData2 store their call here, so onDestroy can only cancel
     * whichever of the two was started last.
     */
    private RequestCall postQueryInfo;
    private RequestCall postMakeGroup;
    /**
     * Family label taken from the response. It is only recorded when the response marks the
     * contact as family.
     */
    private String relation;
    private String remark;
    private ImageView levelIcon; //用户等级
    private UserInfo user;
    private String email;
    private String chatGroupId;

    @Override
    protected int setContentViewResId() {
        // Asks BaseActivity to register this activity for events, before the layout id is
        // returned. onEventMainThread below depends on receiving Event.RefreshContactEvent.
        setRegisterEvent(true);
        return R.layout.activity_quaninfo_detail;
    }

    @Override
    protected void initView() {
        // getExtras() must not be null. Both into() overloads put an "id" string, so launching
        // through them satisfies this. The one-argument overload leaves name null.
        id = getIntent().getExtras().getString("id");
        name = getIntent().getExtras().getString("name");
        tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
        // The label changes only when the shown id is the signed-in user's own id.
        if (id != null && id.equals(MyApplication.getApplication().getUserId_2()))
            tv_dynamic.setText("我的动态");
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            titleView.setDivider(false);
            // The title bar gets a fully transparent background with black text. Together with the
            // translucent status bar set below, this lets the header content show behind it.
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
            titleView.getTitleView().setTextColor(Color.parseColor("#000000"));
            titleView.addLeftDrawableMenu(context, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView);
        StatusBarCompat.setDarkMode(this, true);
        quan_my_name = (TextView) findViewById(R.id.quan_my_name);
        quan_my_sex = (ImageView) findViewById(R.id.quan_my_sex);
        quan_my_icon = (AvatarTextImageView) findViewById(R.id.quan_my_icon);
        view_my_item = (LinearLayout) findViewById(R.id.view_my_item);
        item_person_info = (LinearLayout) findViewById(R.id.item_person_info);
        item_person_dynamic = (LinearLayout) findViewById(R.id.item_person_dynamic);
        quan_company = (TextView) findViewById(R.id.quan_company);
        quan_department = (TextView) findViewById(R.id.quan_department);
        quan_mail = (TextView) findViewById(R.id.quan_mail);
        quan_btn = (Button) findViewById(R.id.quan_btn);
        addFriendBtn = (TextView) findViewById(R.id.add_friend);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
        btnLayout = findViewById(R.id.bottom_btn_layout);
        // Opens QuanZiPersonInfoActivity with the whole user object, which is null if the profile
        // request has not returned yet.
        item_person_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", user);
                IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, QuanZiPersonInfoActivity.class, bundle);
            }
        });

        // An empty id and the literal text "null" both count as an unregistered contact. Only a
        // real id triggers the profile request.
        if (!TextUtils.isEmpty(id) && !id.equals("null")) {//已注册用户
            requestData();
        } else {//未注册用户数据展示
            // Email is read only on this path. The one-argument into() leaves it null, and then
            // the invite click below does nothing because of the isEmpty check.
            email = getIntent().getExtras().getString("email");
            item_person_info.setVisibility(View.GONE);
            quan_my_sex.setVisibility(View.GONE);
            item_person_dynamic.setVisibility(View.GONE);
            findViewById(R.id.company_layout).setVisibility(View.GONE);
            findViewById(R.id.company_layout).setVisibility(View.GONE);
            findViewById(R.id.my_item_9).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setText("邀请加入");
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(email)) {
                        requestData2();
                    }
                }
            });

            if (!TextUtils.isEmpty(name))
                quan_my_name.setText(name);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Sends the Request098 invite. Code 0 shows a toast and closes the screen. Any other code
     * shows the server message. A null result, or one GsonUtils cannot parse, only dismisses the
     * loading dialog.
     */
    private void requestData2() {
        showLoadingDialog();
        Request098 request = new Request098();
        request.msgId = "APP098";
        // The inviter's name comes from the current user's info, so getUserInfo() must already be
        // loaded.
        request.name = MyApplication.getApplication().getUserInfo().getName();//当前用戶姓名
        // Uses the email from the loaded profile when one exists, otherwise the "email" extra.
        // This lets the disabled-user branch and the unregistered branch share this method.
        request.emails = new String[]{user != null ? user.email : email};
        String s = GsonUtils.toJson(request);
        postQueryInfo = MyHttpUtils.post(false, this, Servers.server_network, s, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort("邀请成功");
                            finish();
                        } else {
                            ToastUtil.showShort(QuanZiInfoDetailActivity.this, response.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * Requests the relationship and profile between two users. The id list always holds the
     * signed-in userId, inherited from the base activity, followed by the shown id.
     */
    private void requestData() {
        showLoadingDialog();
        Request093 request = new Request093();
        request.msgId = "APP093";
        request.userId = id;
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        ids.add(id);
        request.ids = ids;
        String s = GsonUtils.toJson(request);
        postQueryInfo = MyHttpUtils.post(true, true, this, CommonServer.server_network, s, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response094 response = GsonUtils.fromJson(result, Response094.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // isFamily is checked before isFriend, so family wins when both are
                            // set. A non-friend also loses any right-hand title menu.
                            if (response.resultMap.isFamily) {
                                relationShip = 2;
                                relation = response.resultMap.relation;
                            } else if (response.resultMap.isFriend)
                                relationShip = 1;
                            else {
                                relationShip = 0;
                                if (titleView != null)
                                    titleView.removeAllRightMenu(false);
                            }

                            remark = response.resultMap.desp;
                            user = response.resultMap.user;
                            int level = user.level;
                            // The level is an index into MyFragment.levelIcons. For example, with
                            // five icons a level of 5 or more leaves the icon as the layout set
                            // it.
                            if (level < MyFragment.levelIcons.length) {
                                levelIcon.setImageDrawable(getResources().getDrawable(MyFragment.levelIcons[level]));
                            }
                            // Runs after relationShip and remark are set, because inflateData and
                            // updateQuanName read them.
                            inflateData();
                            if (user != null) {
                                // Caches the contact's id, name and picture in the chat user
                                // store. The entry is tagged with the signed-in user as owner, so
                                // chat screens can show this contact.
                                EmUser user1 = new EmUser();
                                user1.setUserId(user.id);
                                user1.setBelongTo(MyApplication.getApplication().getUserId_2());
                                user1.setUserName(user.name);
                                user1.setUserPic(user.txpic);
                                EmUserHelper.getInstance().saveOrUpdateUserToDb(user1);
                            }
                        } else {
                            ToastUtil.showShort(QuanZiInfoDetailActivity.this, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a one-to-one chat group for both ids with Request096. It does nothing when user has
     * not loaded yet. On code 0 it records the group locally, opens ChatActivity and closes this
     * screen.
     */
    private void requestMakeChatGroup() {
        if (user != null) {
            Request096 req = new Request096();
            req.ids = new String[]{userId, user.id};
            String postJson = GsonUtils.toJson(req);
            showLoadingDialog("圈子创建中..");
            postMakeGroup = MyHttpUtils.post(false, this, CommonServer.server_network, postJson, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result != null) {
                        Response096 response = GsonUtils.fromJson(result, Response096.class);
                        if (response != null) {
                            if (response.code == 0) {
                                // Must run before the check below, because makeSingleChatGroup is
                                // what fills chatGroupId from this response when the groupId is
                                // not empty.
                                makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate);
                                if (TextUtils.isEmpty(chatGroupId))
                                    ChatActivity.intoChat(QuanZiInfoDetailActivity.this, Long.parseLong(response.resultMap.groupId), false);
                                else
                                    ChatActivity.intoChat(QuanZiInfoDetailActivity.this, Long.parseLong(chatGroupId), false);
                                finish();
                            } else {
                                ToastUtil.showShort(getApplicationContext(), response.message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates the local group row for groupId, or creates one if there is none. It then overwrites
     * the owner with the signed-in user, the type with single, the company with null, and the name
     * and picture with the contact's. An empty groupId changes nothing and leaves chatGroupId as
     * it was.
     */
    private void makeSingleChatGroup(String groupId, String createdate) {
        if (!TextUtils.isEmpty(groupId)) {
            chatGroupId = groupId;
            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
            if (qzg == null) {
                qzg = new QuanZiGroup(Long.parseLong(groupId));
            }
            qzg.setOwnerId(Long.parseLong(userId));
            qzg.setJoinDate(createdate);
            qzg.setType(QuanZiGroup.TYPE_SINGLE);
            qzg.setCompanyId(null);
            qzg.setCreateName(user.name);
            qzg.setUsersPic(user.txpic);
            qzg.saveOrUpdate();
        }
    }

    /**
     * Sends a friend request for the pair (userId, id) with the relation "好友". The reply decides
     * the local contact state: resultMap.type 1 gives state 1 and the "added" toast, and any other
     * type gives state 3 and the "request sent" toast.
     */
    private void requestAddFriend() {
        showLoadingDialog();
        Request192 request = new Request192();
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        ids.add(id);
        request.relation = "好友";
        request.ids = ids;
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result)) {
                    Response192 response = GsonUtils.fromJson(result, Response192.class);
                    if (response != null) {
                        if (response.code == 0) {
                            int state = 3;
                            String toastText = "已发送验证申请";
                            if (response.resultMap.type == 1) {
                                state = 1;
                                toastText = "已添加好友";
                            }
                            ToastUtil.showShort(getApplicationContext(), toastText);
                            // Reuses the stored type-2 contact for this id when one exists, so
                            // repeating the request updates one row instead of adding another.
                            QuanziUser contact = QuanZiController.getQuanZiUser(Long.valueOf(id), 2);
                            if (null == contact)
                                contact = new QuanziUser();
                            contact.setUserId(BaseUtils.safeParseLong(id));
                            contact.setImgUrl(user.txpic);
                            contact.setName(user.name);
                            contact.setState(state);
                            contact.setType(2);
                            contact.setOwnerId(MyApplication.getApplication().getUserIdLong());
                            contact.setTime(System.currentTimeMillis());
                            contact.setDept("已发送验证消息");
                            contact.saveOrUpdate();
                            // Only an immediate add, state 1, is broadcast. This activity receives
                            // the event too and switches itself to the friend display.
                            if (state == 1)
                                EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(id)));
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires user to be non-null, so it is only called after a successful profile response. The
     * relationship branches run first. The self-view and field filling below run after them, so
     * the self-view hiding overrides any button the branches showed.
     */
    public void inflateData() {

        if (user.isenabled) {//普通情况
            if (relationShip == 0) {
                updateNoFriendRelationshipDisplay();
            } else {
                updateFriendRelationshipDisplay();
            }

            TextView phone_btn = (TextView) findViewById(R.id.call_btn);
            // Set after the relationship branch, so it replaces the identical call listener that
            // updateNoFriendRelationshipDisplay may have attached.
            phone_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneOutPageActivity.callOut(QuanZiInfoDetailActivity.this, user.getId(), user.txpic, user.getName(), "");
                }
            });
        } else {//被禁用
            // A disabled account shows only the invite action. This happens only when the current
            // session has entered a company; otherwise the layout stays as it was.
            if (UserSession.session().enterCompany()) {//已经进入企业
                view_my_item.setVisibility(View.GONE);
                addFriendBtn.setVisibility(View.VISIBLE);
                addFriendBtn.setText("邀请加入");
                addFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestData2();
                    }
                });
                // Friends and family of a disabled account keep the more menu, which opens the
                // same EditFamilyActvity screen as the friend display.
                if (relationShip != 0 && titleView != null) {
                    titleView.addRightDrawableMenu(this, R.drawable.icon_chat_more, 20, 20, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("name", user.name);
                            bundle.putInt("relation", relationShip);
                            bundle.putString("remark", remark);
                            IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, EditFamilyActvity.class, bundle);
                        }
                    });
                }
            }
        }

        // Viewing your own profile hides every action button, whatever the relationship branches
        // set.
        if (MyApplication.getApplication().getUserId_2().equals(user.id)) {
            quan_btn.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        }

        // The isfiberhome flag alone decides whether company_layout, holding the company and
        // department rows, is shown.
        if (user.isfiberhome) {
            findViewById(R.id.company_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.company_layout).setVisibility(View.GONE);
        }
        quan_my_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("path", user.txpic);
                IntentUtil.goToActivity(context, ScanImageActivity.class, bundle);
            }
        });
        quan_mail.setText(user.email);
        quan_company.setText(user.company);
        quan_department.setText(user.department);
        updateQuanName();
        // Only the exact text "true" selects the icon_main drawable. Any other value, including
        // "false" or "", selects icon_woman.
        if (user.sex.equals("true")) quan_my_sex.setBackgroundResource(R.drawable.icon_main);
        else quan_my_sex.setBackgroundResource(R.drawable.icon_woman);
        quan_my_icon.setImage(context, ResServer.getUserHeadThumbnail(user.txpic),
                R.drawable.ic_default_avatar, 6, user.name, 20);

        // Opens QuanZiPersonDynamicActivity with just the id. The dynamic item wired in initView
        // passes the whole user object instead.
        item_person_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, QuanZiPersonDynamicActivity.class, bundle);
            }
        });
    }

    /**
     * Acts only when the isfiberhome flag is set and the session has entered a company. Otherwise
     * the bottom layout and add button stay as they were, so a non-friend with either condition
     * false gets no message, call or add action from here.
     */
    private void updateNoFriendRelationshipDisplay() {
        if (user.isfiberhome && UserSession.session().enterCompany()) {
            btnLayout.setVisibility(View.VISIBLE);
            TextView sendMstBtn = (TextView) findViewById(R.id.sendmsg_btn);
            sendMstBtn.setText("临时会话");
            sendMstBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMsgAction();
                }
            });
            findViewById(R.id.call_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneOutPageActivity.callOut(QuanZiInfoDetailActivity.this, user.getId(), user.txpic, user.getName(), "");
                }
            });

            addFriendBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setText("添加好友");
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestAddFriend();
                }
            });

            // Drops the more menu, because EditFamilyActvity is only offered for existing
            // relations.
            if (titleView != null)
                titleView.removeAllRightMenu(false);
        }
    }

    /**
     * Used for both friends and family. It hides the add button and adds the more menu, which
     * passes id, name, relationShip and remark to EditFamilyActvity.
     */
    private void updateFriendRelationshipDisplay() {
        addFriendBtn.setVisibility(View.GONE);
        if (titleView != null)
            titleView.addRightDrawableMenu(this, R.drawable.icon_chat_more, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("name", user.name);
                    bundle.putInt("relation", relationShip);
                    bundle.putString("remark", remark);
                    IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, EditFamilyActvity.class, bundle);
                }
            });
        btnLayout.setVisibility(View.VISIBLE);
        TextView sendMstBtn = (TextView) findViewById(R.id.sendmsg_btn);
        sendMstBtn.setText("发消息");
        sendMstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsgAction();
            }
        });
    }

    //更新圈子我的中的名字
    private void updateQuanName() {
        // Prefers the name from the profile and falls back to the "name" extra.
        if (!TextUtils.isEmpty(user.name)) {
            quan_my_name.setText(user.name);
        } else if (!TextUtils.isEmpty(name))
            quan_my_name.setText(name);

        // Family with a known relation gets a suffix. For example, relation "家人" shows "Name
        // (家人)". Because the name is set again first, repeat calls do not stack suffixes when a
        // name exists.
        if (relationShip == 2 && !TextUtils.isEmpty(relation)) {
            SpannableString txt = new SpannableString(" (" + relation + ")");
            quan_my_name.append(txt);
        }
    }

    /**
     * Starts a new chat with the shown id. It is shared by the friend "发消息" and the non-friend
     * "临时会话" buttons.
     */
    private void sendMsgAction() {
        NewChatActivity.startAct(this, 1, id);
    }

    @Override
    protected void onDestroy() {
        // Cancels the calls still held in the two fields. requestAddFriend does not keep its call,
        // so it is not cancelled here.
        super.onDestroy();
        if (postQueryInfo != null)
            postQueryInfo.cancel();
        if (postMakeGroup != null)
            postMakeGroup.cancel();
    }

    /**
     * EventBus finds this method by its name, which is why it is marked unused. Type 3 swaps
     * family and friend: family becomes friend, and friend becomes family with the relation "家人".
     * Type 3 leaves a non-friend unchanged and refreshes only the name. Type 1 switches to the
     * friend display and type 2 to the non-friend display. Any other type is ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.RefreshContactEvent event) {
        if (event.eventType == 3) {
            if (relationShip == 2)
                relationShip = 1;
            else if (relationShip == 1) {
                relationShip = 2;
                relation = "家人";
            }
            updateQuanName();
        } else if (event.eventType == 1) {
            relationShip = 1;
            updateFriendRelationshipDisplay();
        } else if (event.eventType == 2) {
            relationShip = 0;
            updateNoFriendRelationshipDisplay();
        }
    }

    /**
     * Opens the profile for a registered user. The name and email extras stay null, so the name
     * comes only from the profile response.
     */
    public static void into(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
    }

    /**
     * The full form used for contacts who may not be registered. With an empty or "null" id, the
     * email drives the invite and the name is shown directly.
     */
    public static void into(Context context, String id, String mail, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("email", mail);
        bundle.putString("name", name);
        IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
    }

}
