/*
 * Builds and posts Android status-bar notifications for pushed news, activity, system, contact and
 * family messages, and for new chat messages from two sources: a local group model (QuanZiGroup)
 * and Hyphenate EMMessage objects. Every show method except showGroupNotification first requires a
 * present, online user. Each then gets a builder from notificationBuilder, which reads and updates
 * the static lastSoundTime so that sound and vibration play only when more than five seconds have
 * passed since the last noisy notification of any kind. Push notices use the parsed push id as
 * both PendingIntent request code and notification id, so a later push with the same id replaces
 * the earlier entry. Chat notices instead get small sequential ids per group or conversation from
 * two static maps, which removeNotification uses to cancel one entry, or everything when the key
 * was never seen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.NoDisturbHelper;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.InviteMessage;
import cn.com.peltevel.fiberhome.im.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.FamilyActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.NewContactsActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.MyMessage2Activity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.shop.ShopActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SuperscriptUtils;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Random;

/**
 * 通知中心
 */
public class NotificationCenter {

    /**
     * Time in milliseconds of the last notification that was given sound or vibration defaults. It
     * is shared by every builder call and starts at 0, so the first notification after process
     * start always passes the interval check.
     */
    private static long lastSoundTime;

    /**
     * Minimum gap in milliseconds between two notifications that may play sound or vibrate;
     * notificationBuilder builds any notification inside the gap silent.
     */
    final static long NOTIFICATION_INTERVAL = 5000;


    //缓存消息通知的 NotifyId
    private static LongSparseArray<Integer> notifyIds = new LongSparseArray<Integer>();
    //聊天好友的 消息通知的 NotifyId
    private static HashMap<String, Integer> msg_notifyIds = new HashMap<String, Integer>();


    /**
     * Cancels a notification posted under the int that BaseUtils.safeParseInt gives for a push id,
     * the same conversion the push-based show methods use when they notify. A null or empty id is
     * ignored and nothing is cancelled.
     */
    public static void cancelNotification(String id) {
        if (!TextUtils.isEmpty(id)) {
            NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(BaseUtils.safeParseInt(id));
        }
    }

    /**
     * Shows a push for news, activities, general notices, links, point exchange and magazines, and
     * routes the tap to an activity chosen by messagetype and then type. It returns without
     * posting when the zixun toggle preference is off (default on) or no user is online. When no
     * branch creates an Intent, nothing is posted; this happens for an unlisted messagetype, or
     * for messagetype 16 with a type other than 7 or 8.
     */
    @SuppressLint("NewApi")
    public static void showNormalNotification(PushBean pushBean) {
        if (!PreferenceUtils.getPrefBoolean(MyApplication.getApplication(), "toggle_zixun", true)) {    // 资讯通知是否开启
            return;
        }
        // 用户是否在线
        if (MyApplication.getApplication().getUserInfo() == null || !MyApplication.getApplication().getUserInfo().isOnLine) {
            return;
        }
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = pushBean.notifytitle;
        // The random id is written back into the passed PushBean, so it becomes both the request
        // code and the notification id below. nextInt(88888) gives 0 to 88887, so two such pushes
        // usually get separate entries instead of replacing each other.
        if (pushBean.messagetype == 16 || pushBean.messagetype == 17 || pushBean.messagetype == 20) { //网址外链，合作伙伴 ,积分兑换打开多个界面,故生成随机 id
            pushBean.id = "" + new Random().nextInt(88888);
        }
        // The builder is created before the routing branch, so the shared sound throttle in
        // notificationBuilder advances even when no Intent is chosen and nothing is posted.
        NotificationCompat.Builder builder = notificationBuilder(tickerText, 0);
        builder.setAutoCancel(true);
        Intent i = null;
        Bundle bundle = new Bundle();
        if (pushBean.messagetype == 1) {//1信科咨询
            // Type 4 opens DepartmentActivity with the id as objectId. Type 2 with isAtlas opens
            // the atlas viewer at position 0. Every other type opens InfoDetailsActivity with the
            // id, category, atlas flag and type.
            if (pushBean.type == 4) {
                i = new Intent(context, DepartmentActivity.class);
                bundle.putString("objectId", pushBean.id);
            } else if (pushBean.type == 2 && pushBean.isAtlas) {//图集类
                i = new Intent(context, OnlyAtlasActivity.class);
                bundle.putBoolean("isOpenFromTuJi", true);
                bundle.putString("newsId", pushBean.id);
                bundle.putInt("position", 0);
            } else {//普通咨询
                i = new Intent(context, InfoDetailsActivity.class);
                bundle.putString("newsId", pushBean.id);
                bundle.putString("categoryid", pushBean.categoryid);
                bundle.putBoolean("isAtlas", pushBean.isAtlas);
                bundle.putInt("type", pushBean.type);
            }
        } else if (pushBean.messagetype == 2) {//2活动通知
            bundle.putString("activityId", pushBean.id);
            bundle.putString("typeid", pushBean.actType);
            // equals is called on actType itself, so a messagetype 2 push must carry a non-null
            // actType. The value "7" opens OrderDetailInfoActivity; any other value opens
            // ActivityDetailInfoActivity.
            if (pushBean.actType.equals("7")) {
                i = new Intent(context, OrderDetailInfoActivity.class);
            } else {
                i = new Intent(context, ActivityDetailInfoActivity.class);
            }
        } else if (pushBean.messagetype == 5) {//5普通通知
            UserInfo currUser = MyApplication.getApplication().getUserInfo();
            if (currUser != null && currUser.isOnLine) {
                /* 已登录跳转到主界面*/
                Log.e("notify_dev", "用户登录跳转");
                i = new Intent(context, MainActivity.class);
            } else {        // 未登录跳转登录界面
                i = new Intent(context, NewLoginActivity.class);
            }
            String init = "init";
            bundle.putString("init", init);
        } else if (pushBean.messagetype == 16) {//网址外链 合作伙伴
            if (pushBean.type == 8) {//我的订单界面
                bundle.putInt("type", 2);
                bundle.putString("title", "我的订单");
                i = new Intent(context, InfoActivity.class);
            } else if (pushBean.type == 7) {//进入WebView界面
                bundle.putString("url", pushBean.url);
                bundle.putBoolean("isFiberhome", true);// 光网连接
                bundle.putBoolean("showTitle", false);// 合作伙伴是否显示标题
                i = new Intent(context, WebViewActivity.class);
            }
        } else if (pushBean.messagetype == 17) {
            // Types 7 and 8 both open WebViewActivity here, but only type 7 adds showTitle=false;
            // type 8 leaves that extra unset.
            if (pushBean.type == 8 || pushBean.type == 7) {//进入WebView界面
                bundle.putString("url", pushBean.url);
                bundle.putBoolean("isFiberhome", true);// 光网连接
                if (pushBean.type == 7) {
                    bundle.putBoolean("showTitle", false);// 合作伙伴是否显示标题
                }
                i = new Intent(context, WebViewActivity.class);
            }
        } else if (pushBean.messagetype == 20) {// 积分兑换
            bundle.putString("title", "积分兑换");
            i = new Intent(context, ShopActivity.class);
        } else if (pushBean.messagetype == 21) {// 精选图刊
            bundle.putString("id", pushBean.id);
            bundle.putString("columnid", pushBean.columnid);
            i = new Intent(context, NewMagazineDetailActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the Intent is started from the application
        // context, not from an activity. The parsed id is both the request code and the notify id.
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with that request code, so the new
        // extras are the ones delivered.
        if (i != null) {
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(pushBean.notifytitle);
            builder.setContentText(pushBean.notifycontent);
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

    //系统消息通知
    @SuppressLint("NewApi")
    public static void showSystemNotification(PushBean pushBean) {
        // Shows a system notice that opens MyMessage2Activity with type "system", only while a
        // user is online. An empty title falls back to the fixed text, which then serves as both
        // ticker and content title. Like other push notices, it is posted under the parsed push id
        // and replaces any shown notice with the same id.
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence tickerText = pushBean.title;
            if (TextUtils.isEmpty(tickerText)) {
                tickerText = "系统通知";
            }
            NotificationCompat.Builder builder = notificationBuilder(tickerText.toString(), 0);
            builder.setAutoCancel(true);
            Bundle bundle = new Bundle();
            Intent i = new Intent(context, MyMessage2Activity.class);
            bundle.putString("type", "system");
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(tickerText);
            builder.setContentText(pushBean.notifycontent);
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

    /**
     * Returns a stable notification id for a local group id, assigning the next number on first
     * use. A get result of 0 means the key is absent, so ids start at 1: the first group seen gets
     * size 0 + 1 = 1, the second gets 2. Entries are never removed, so a group keeps its id for
     * the life of the process.
     */
    private static int getNotifyId(long groupId) {
        int id = notifyIds.get(groupId, 0);
        if (id == 0) {
            id = notifyIds.size() + 1;
            notifyIds.put(groupId, id);
        }
        return id;
    }

    /**
     * Uses the same numbering as the long-keyed version, but for string conversation ids in a
     * separate map; the two maps each start at 1 independently. Example: conversations "a" then
     * "b" get 1 and 2, and "a" again returns 1.
     */
    private static int getNotifyId(String groupId) {
        int id = 0;
        if (msg_notifyIds.containsKey(groupId)) {
            id = msg_notifyIds.get(groupId);
        } else {
            id = msg_notifyIds.size() + 1;
            msg_notifyIds.put(groupId, id);
        }
        return id;
    }

    /**
     * Shows a notification for a new message in a local group. It skips the message when no user
     * is online, the new-message toggle is off, the image preview is on top, or a running
     * ChatActivity already shows this group. The id from getNotifyId serves as both notify id and
     * request code, so each group keeps one entry that is updated as messages arrive.
     */
    @SuppressLint("NewApi")
    public static void showMsgNotification(PushBean pushBean, QuanZiGroup group, String action) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            if (!PreferenceUtils.getPrefBoolean(MyApplication.getApplication(), "toggle_new_msg", true)) {    // 新消息是否开启
                return;
            }
            // For contenttype 6 the SETTING_SIGN preference (default 1) decides. Value 2 always
            // suppresses the notice. Value 3 suppresses it when BaseUtils.isInDate is true for the
            // 20:00 and 07:30 bounds. Any other value falls through and the notice is shown.
            if (pushBean.contenttype == 6) {//闹铃通知
                switch (PreferenceUtils.getPrefInt(MyApplication.getApplication(), "SETTING_SIGN", 1)) {
                    case 2:
                        return;
                    case 3:
                        String startTime = "20:00";
                        String endTime = "07:30";
                        if (BaseUtils.isInDate(startTime, endTime)) {
                            return;
                        }
                        break;
                }
            }
            //----------------------------------------------------------- 区分不同界面 通知方式
            // 0:后台运行 1:普通界面 2:其他聊天界面 4:聊天界面已暂停
            int level = 1;
            // ActivityCollector is empty when no activity is open, which counts as background;
            // otherwise the top activity decides the level.
            if (ActivityCollector.size() == 0) {    //后台运行
                level = 0;
            } else if (ActivityCollector.getTop() instanceof PhotoActivity555) {
                //预览图片不接收通知
                return;
            } else if (ActivityCollector.getTop() instanceof ChatActivity) {    //用户在对应的聊天界面 不接收通知
                ChatActivity actChat = (ChatActivity) ActivityCollector.getTop();
                if (!actChat.isPause()) {
                    // If the running chat's group id is not a number, the stack trace is printed
                    // and the method returns without notifying. If it equals this group's id, the
                    // user is already reading that group, so nothing is shown; a different group
                    // gives level 2.
                    int chatId = 0;
                    try {
                        chatId = Integer.parseInt(actChat.getGroupId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (chatId == group.getGroupId()) {
                        return;
                    }
                    level = 2;
                } else {
                    level = 4;
                }
            } else {
                level = 1;
            }
            // at我的通知消息
            boolean isAt = false;
            // A mention is detected when the group's last message content parses as
            // MessageContentInfo with type 3. Any parse exception leaves isAt false, and the
            // notice continues as an ordinary message.
            try {
                QuanZiController.MessageContentInfo lastMCI = GsonUtils.fromJson(group.getLastMessageContentInfo(), QuanZiController.MessageContentInfo.class);
                if (lastMCI != null && 3 == lastMCI.type) {
                    isAt = true;
                    LogUtil.e("at我的通知消息");
                }
            } catch (Exception e) {
            }
            // A mention overrides do-not-disturb: a muted group still notifies when isAt is true.
            if (isAt || !group.isDonotDisturb()) {
                NotificationManager mNotificationManager;
                {
                    //----------------------------------------------------------- 组合展示的消息通知信息
                    Context context = MyApplication.getApplication();
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The text is assembled in a fixed order. Example: a mention, 3 unread, last
                    // sender A and brief text hi give "[有人@我][3条]A:hi". With 1 unread the count
                    // part is omitted, and single-chat and help-type groups omit the sender
                    // prefix.
                    String detailInfo = "";
                    if (isAt) {
                        detailInfo += "[有人@我]";
                    }

                    int unreadCnt = group.getUnread();
                    if (unreadCnt > 1) {
                        detailInfo += "[" + group.getUnread() + "条]";
                    }
                    if (group.getType() != QuanZiGroup.TYPE_SINGLE && !TextUtils.isEmpty(group.getLastUserName()) && group.getType() != QuanZiGroup.TYPE_HELP) {
                        detailInfo += group.getLastUserName() + ":";
                    }
                    detailInfo += Chat.getChatBriefMessage(group.getLastMessageType(), group.getLastMessageContent());
                    int notifyId = getNotifyId(group.getGroupId());
                    NotificationCompat.Builder builder = notificationBuilder(detailInfo, level);
                    builder.setAutoCancel(true);
                    //----------------------------------------------------------- 跳转聊天界面
                    Intent notificationIntent;
                    // Groups of TYPE_SIGN_HELP get no Intent, so the notification is posted with a
                    // null content intent and has no tap target. All other groups open the chat
                    // built by ChatActivity.makeChatIntent.
                    if (group.getType() == QuanZiGroup.TYPE_SIGN_HELP) {// 数字图书馆
                        notificationIntent = null;
                    } else {
                        notificationIntent = ChatActivity.makeChatIntent(context, group.getGroupId(), group.isLuckyDraw());
                    }
                    PendingIntent contentIntent = null;
                    if (notificationIntent != null) {
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    //----------------------------------------------------------- 通知展示
                    if (PreferenceUtils.getPrefBoolean(context, "toggle_new_msg_detail", true)) {
                        builder.setContentText(detailInfo);
                        builder.setContentTitle(TextUtils.isEmpty(group.getCreateName()) ? "悠趣圈" : group.getCreateName());
                    } else {
                        if (group.getUnread() <= 0) {//未读消息数量为0隐藏title也隐藏(此处是因为推送消息是先接收的,新未读消息再存本地,导致红点加一后再还原,解决始终为1的问题)
                            return;
                        }
                        builder.setContentText("您收到了" + group.getUnread() + "条消息");
                        builder.setContentTitle("悠趣");
                    }
                    builder.setContentIntent(contentIntent);
                    Notification notification = builder.build();
                    //角标数量设置
                    SuperscriptUtils.addCnt(context, notification, unreadCnt);
                    mNotificationManager.notify(notifyId, notification);
                }
            }
        } else {
            LogUtil.d("用户本地离线[退出登录]或者不存在 不显示通知了");
        }
    }

    /**
     * 群通知(审核成员通知)
     *
     * @param message
     */
    public static void showGroupNotification(final InviteMessage message) {
        // Posts a notice for a request to join a group in two asynchronous steps: GroupHelper
        // fetches the EMGroup, then EmUserHelper fetches the applicant by sender id. Only the
        // STATE_GROUP_BEAPPLYED status produces a notice; other statuses, and failures in either
        // callback, post nothing. Unlike the other show methods, it does not check for an online
        // user.
        GroupHelper.getGroup(message.getGroupId(), new GroupHelper.CallBack<EMGroup>() {
            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onSuccess(final EMGroup group) {
                switch (message.getStatus()) {
                    case STATE_GROUP_BEAPPLYED:
                        EmUserHelper.getInstance().asyncGetUserById(message.getFrom(), new EMValueCallBack<EmUser>() {
                            @Override
                            public void onSuccess(EmUser emUser) {
                                String noticeMsg = emUser.getUserName() + "申请加入圈子:" + group.getGroupName();
                                int level = 0;

                                //----------------------------------------------------------- 组合展示的消息通知信息
                                Context context = MyApplication.getApplication();
                                NotificationCompat.Builder builder = notificationBuilder(noticeMsg, level);
                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                builder.setAutoCancel(true);
                                //----------------------------------------------------------- 跳转新的朋友
                                Intent i = new Intent(context, NewContactsActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The request code comes from the message id, but the notify id
                                // below is random, so each request gets its own entry.
                                PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(String.valueOf(message.getId())), i, PendingIntent.FLAG_CANCEL_CURRENT);
                                builder.setContentIntent(contentIntent);
                                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                                builder.setContentText(noticeMsg);
                                Notification notification = builder.build();
                                // (Math.random() + 1) * 10000 lies in [10000, 20000), so the cast
                                // gives 10000 to 19999. The id is stored nowhere, so
                                // removeNotification cannot target it; only cancelAll clears it.
                                mNotificationManager.notify((int) ((Math.random() + 1) * 10000), notification);
                            }

                            @Override
                            public void onError(int error, String errorMsg) {

                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Shows a notification for an incoming Hyphenate message, keyed by conversation id for
     * getNotifyId and the chat Intent. It returns early when no user is online, the new-message
     * toggle is off, or NoDisturbHelper marks the conversation muted. It also returns when the
     * group is unknown locally or muted in its conversation extension, or when a running
     * NewChatActivity already shows this conversation.
     */
    public static void showEmmsgNotification(EMMessage message) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            if (!PreferenceUtils.getPrefBoolean(MyApplication.getApplication(), "toggle_new_msg", true)) {    // 新消息是否开启
                return;
            }

            // 免打扰的会话不通知
            if (NoDisturbHelper.isNoDisturb(message.conversationId())) {
                return;
            }

            EmUser emUser;
            // The sender profile is parsed from the msg_user_ext string attribute; on any parse
            // error an empty EmUser is used instead. The sender id is set afterwards in both
            // cases.
            try {
                emUser = GsonUtils.fromJson(message.getStringAttribute("msg_user_ext"), EmUser.class);//扩展
            } catch (Exception e) {
                emUser = new EmUser();
            }
            emUser.setUserId(message.getFrom());
            String title = "";
            String userName = emUser.getUserName();
            boolean isAt = false;//是否有AT我消息

            String id = message.conversationId();
            EMConversation con = null;
            int chat_type = 0;
            // A message sent by the current user notifies only when it belongs to the file
            // assistant conversation, and it is then labelled with the fixed assistant name.
            if (message.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
                userName = "文件小助手";
                if (!message.conversationId().equals(EaseConversationHelper.getFileAssId())) {
                    return;
                }
            }
            // Group chats set chat_type 2 and take the title from the group name. Private chats
            // set chat_type 1 and use the sender name as title. The mention flag comes from the
            // conversation's extension field, and unlike showMsgNotification a mention does not
            // override a muted group.
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {//群聊
                chat_type = 2;
                con = EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.GroupChat);
                EmConversationExt conversationExt = EmConversationExt.get(con.getExtField());
                if (conversationExt.hasAtMsg()) {
                    isAt = true;
                }
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(id);
                if (emGroup == null || conversationExt.isDontDisturb()) {
                    return;
                } else {
                    title = emGroup.getGroupName();
                }
            } else if (message.getChatType() == EMMessage.ChatType.Chat) {//私聊
                title = userName;
                chat_type = 1;
                con = EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.Chat);
            }

            //----------------------------------------------------------- 区分不同界面 通知方式
            int level;
            if (ActivityCollector.size() == 0) {    //后台运行
                level = 0;
            } else if (ActivityCollector.getTop() instanceof NewChatActivity) {    //用户在对应的聊天界面 不接收通知
                NewChatActivity actChat = (NewChatActivity) ActivityCollector.getTop();
                if (!actChat.isPause()) {
                    if (id.equals(actChat.getUserId_2())) {
                        return;
                    }
                    level = 2;
                } else {
                    level = 4;
                }
            } else {
                level = 1;
            }

            //----------------------------------------------------------- 组合展示的消息通知信息
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String detailInfo = "";
            if (isAt) {
                detailInfo += "[有人@我]";
            }
            // The unread count comes from the local conversation. Example: a group message from B
            // with 2 unread, no mention and brief text ok gives "[2条]B:ok". Private chats never
            // get the sender prefix, because the title already names the sender.
            int unreadCnt = con.getUnreadMsgCount();
            if (unreadCnt > 1) {
                detailInfo += "[" + unreadCnt + "条]";
            }
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                detailInfo += userName + ":";
            }
            detailInfo += EaseMsgHelper.getChatBriefMessage(message);
            int notifyId = getNotifyId(id);
            NotificationCompat.Builder builder = notificationBuilder(detailInfo, level);
            builder.setAutoCancel(true);
            //----------------------------------------------------------- 跳转聊天界面
            Intent notificationIntent;
            // The conversation id equal to the fixed string opens GroupSignAssistantActivity;
            // every other conversation opens NewChatActivity. Both get the chatType and userId
            // extras.
            notificationIntent = "as9001".equals(id) ? new Intent(context, GroupSignAssistantActivity.class) : new Intent(context, NewChatActivity.class);
            notificationIntent.putExtra("chatType", chat_type);
            notificationIntent.putExtra("userId", id);

            // CLEAR_TOP together with NEW_TASK brings an existing chat activity forward and closes
            // the activities above it, instead of stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            //----------------------------------------------------------- 通知展示
            if (PreferenceUtils.getPrefBoolean(context, "toggle_new_msg_detail", true)) {
                builder.setContentText(detailInfo);
                builder.setContentTitle(title);
            } else {
                if (unreadCnt <= 0) {//未读消息数量为0隐藏title也隐藏(此处是因为推送消息是先接收的,新未读消息再存本地,导致红点加一后再还原,解决始终为1的问题)
                    return;
                }
                builder.setContentText("您收到了" + unreadCnt + "条消息");
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
            }
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            //角标数量设置
            SuperscriptUtils.addCnt(context, notification, unreadCnt);
            mNotificationManager.notify(notifyId, notification);
        } else {
            LogUtil.d("用户本地离线[退出登录]或者不存在 不显示通知了");
        }
    }

    /**
     * Cancels one local group's notification through its stored id. A group never passed to
     * getNotifyId yields 0, and then every notification of the app is cancelled, push notices
     * included. The map entry is kept, so the group reuses the same id next time.
     */
    public static void removeNotification(long groupId) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int id = notifyIds.get(groupId, 0);
        if (id == 0) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManager.cancel(id);
        }
    }

    /**
     * Does the same for Hyphenate conversation ids in the string-keyed map; an unknown id likewise
     * falls back to cancelAll.
     */
    public static void removeNotification(String groupId) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (!msg_notifyIds.containsKey(groupId)) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManager.cancel(msg_notifyIds.get(groupId));
        }
    }

    /**
     * 移除所有系统通知栏
     */
    public static void removeAllNotification() {
        // Besides clearing the status bar, this resets the badge count through
        // SuperscriptUtils.clearCnt; the per-entry cancels in removeNotification do not.
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        SuperscriptUtils.clearCnt(context);
    }

    /**
     * Creates a builder with the launcher icon and the current time, and decides whether this
     * notification may make noise. Example: with lastSoundTime 10000 and now 13000 the gap is
     * 3000, not above 5000, so defaults are 0 and lastSoundTime stays 10000. At 15001 the gap is
     * 5001, so setPushVoice applies the user's settings and lastSoundTime becomes 15001.
     */
    private static NotificationCompat.Builder notificationBuilder(String text, int level) {
        long now = System.currentTimeMillis();
        long interval = now - lastSoundTime;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(now);
        if (interval > NOTIFICATION_INTERVAL) {//间隔时间
            setPushVoice(MyApplication.getContext(), builder);
            lastSoundTime = now;
        } else {
            builder.setDefaults(0);
        }
        return builder;
    }

    //   NOTIFY_TYPE_NO_SOUND = 1;     // onlyvibration
    //   NOTIFY_TYPE_NO_VIBRATE = 2;   // onlysound
    //   NOTIFY_TYPE_NONE = 3;         // none
    //   NOTIFY_TYPE_ALL = 0;          // all
    private static void setPushVoice(Context context, NotificationCompat.Builder builder) {
        // Maps the voice and vibration toggles (both default on) to builder defaults. Example:
        // voice off with vibration on gives pushType 1, lights and vibration. Voice on with
        // vibration off gives 2, lights and sound. Both off gives 3, no defaults; lights are
        // included in every other case.
        int pushType = 0;
        if (!PreferenceUtils.getPrefBoolean(context, "toggle_voice", true)) {
            pushType = 1;
        }
        if (!PreferenceUtils.getPrefBoolean(context, "toggle_vibration", true)) {
            if (pushType == 0) {
                pushType = 2;
            } else {
                pushType = 3;
            }
        }
        switch (pushType) {
            case 0:
                builder.setDefaults(Notification.DEFAULT_ALL);
                break;
            case 1:
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                break;
            case 2:
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                break;
            case 3:
                builder.setDefaults(0);
                break;
            default:
                builder.setDefaults(Notification.DEFAULT_ALL);
                break;
        }

    }

    /**
     * Shows a friend-related push that opens NewContactsActivity; the push content is used as both
     * builder text and title, and no content text is set. For messagetype 12 or 14 it then stores
     * pref_new_contact=1 and posts a RedDotEvent(1) on the default EventBus, after the
     * notification is posted.
     */
    public static void showContactNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getContext();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = notificationBuilder(pushBean.notifycontent, 0);
            builder.setAutoCancel(true);
            //----------------------------------------------------------- 跳转新的朋友
            Intent i = new Intent(context, NewContactsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(pushBean.notifycontent);
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
            if (pushBean.messagetype == 12 || pushBean.messagetype == 14) {//好友申请或被同意更新
                PreferenceUtils.setPrefInt(context, "pref_new_contact", 1);
                EventBus.getDefault().post(new Event.RedDotEvent(1));
            }
        } else {
            LogUtil.d("用户本地离线[退出登录]或者不存在 不显示通知了");
        }
    }


    /**
     * Shows a family invitation that opens FamilyActivity with type 2 and the whole PushBean
     * serialized under message, posted under the parsed push id.
     */
    public static void showAddFamilyNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence tickerText = "信科视界";
            NotificationCompat.Builder builder = notificationBuilder(tickerText.toString(), 0);
            builder.setAutoCancel(true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", pushBean);
            bundle.putInt("type", 2);
            Intent i = new Intent(context, FamilyActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle("信科视界");
            builder.setContentText(pushBean.username + "邀请你成为Ta的家人，同意后，您可在“我_个人信息”中却换企业登录，查看Ta的企业动态哦！");
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

    /**
     * Shows that an invitation was accepted, opening FamilyActivity with type 3 and the name.
     * There is no push id, so a random number from 0 to 88887 is turned into a string and parsed
     * back for both request code and notify id.
     */
    public static void showAddFamilySuccessNotification(String username) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence tickerText = "信科视界";
            String id = "" + new Random().nextInt(88888);
            NotificationCompat.Builder builder = notificationBuilder(tickerText.toString(), 0);
            builder.setAutoCancel(true);
            Bundle bundle = new Bundle();
            bundle.putString("name", username);
            bundle.putInt("type", 3);
            Intent i = new Intent(context, FamilyActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(id), i, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle("信科视界");
            builder.setContentText(username + "接收了您的邀请，并成为家人!");
            mNotificationManager.notify(BaseUtils.safeParseInt(id), builder.build());
        }
    }

    /**
     * Tells the user the family link was removed; FamilyActivity opens with type 1 and no other
     * extras, under the parsed push id.
     */
    public static void deleteFamilyNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence tickerText = "信科视界";
            NotificationCompat.Builder builder = notificationBuilder(tickerText.toString(), 0);
            builder.setAutoCancel(true);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            Intent i = new Intent(context, FamilyActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle("信科视界");
            builder.setContentText("您的账号已被解除家人关系，请切换其他企业进行登录");
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

    /**
     * Shows the same invitation text as showAddFamilyNotification and also adds the name extra.
     * Here type is stored with putSerializable as a boxed Integer, not with putInt.
     */
    public static void showFamilyConfirmNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() != null && MyApplication.getApplication().getUserInfo().isOnLine) {
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence tickerText = "信科视界";

            NotificationCompat.Builder builder = notificationBuilder(tickerText.toString(), 0);
            builder.setAutoCancel(true);
            Bundle bundle = new Bundle();
            bundle.putString("name", pushBean.username);
            bundle.putSerializable("message", pushBean);
            bundle.putSerializable("type", 2);
            Intent i = new Intent(context, FamilyActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), i,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle("信科视界");
            builder.setContentText(pushBean.username + "邀请你成为Ta的家人，同意后，您可在“我_个人信息”中却换企业登录，查看Ta的企业动态哦！");
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

}
