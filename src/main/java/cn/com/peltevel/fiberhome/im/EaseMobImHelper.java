/*
 * Sets up the Hyphenate (EaseMob) IM client as a lazily created singleton and reacts to what the
 * client reports. The init method configures the SDK and then registers a connection listener, a
 * message listener and the invite helper. Ordinary messages go to a dispatch manager. Command
 * messages are routed by action string to handlers that add local red-packet notices, turn
 * recalled messages into notices, update who still has not read an @-mention, or report a web
 * logout over EventBus. Two int mappings convert between the SDK chat types and the app's local
 * codes 1, 2 and 3.
 */
package cn.com.peltevel.fiberhome.im;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.inviteMsg.InviteHelper;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgDispatchManager;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EaseMobImHelper {

    protected static final String TAG = "IMHelper";

    /***
     * 消息监听listener
     */
    private EMMessageListener messageListener;

    /***
     * 连接监听listener
     */
    private EMConnectionListener connectionListener;
    private Context mContext;
    /**
     * Created on first getInstance call and kept for the life of the process; the synchronized
     * getter stops two threads from creating separate helpers.
     */
    private static EaseMobImHelper instance = null;

    /**
     * 群信息是否加载完毕
     */
    public static boolean isGroupSyncSuccess = false;

    public static synchronized EaseMobImHelper getInstance() {
        if (instance == null) {
            instance = new EaseMobImHelper();
        }
        return instance;
    }

    /**
     * Call once before any other IM use: the SDK is configured first so that the listeners below
     * attach to an initialised client.
     */
    public void init(Context context) {
        initOptions(context);
        setGlobalListeners();
        this.mContext = context;
    }

    /**
     * 初始化环信SDK
     */
    private void initOptions(Context mContext) {
        EMOptions options = new EMOptions();
        // 是否自动加为好友
        options.setAcceptInvitationAlways(false);
        // 是否自动加群
        options.setAutoAcceptGroupInvitation(true);
        // 自动传输附件
        options.setAutoTransferMessageAttachments(true);
        // 自动下载缩略图
        options.setAutoDownloadThumbnail(true);
        //退出群聊时 同时删除该群里的聊天记录
        options.setDeleteMessagesAsExitGroup(true);

        // The options take effect only here, so any option change must be made before this call.
        EMClient.getInstance().init(mContext, options);
        // 设置开启debug模式
        EMClient.getInstance().setDebugMode(true);

    }

    private void setGlobalListeners() {
        // create the global connection listener
        connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                EMLog.d("global listener", "onDisconnect" + error);
                // 206: 账号在其他设备登录
                if (error == 206) {
                    // The logout screen work is posted to the main thread instead of running on
                    // the thread that delivered the disconnect.
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            //被其他设备登录
                            NewLoginActivity.logoutByOther(MyApplication.getApplication().getYQContext());
                        }
                    });

                }
            }

            @Override
            public void onConnected() {
                // 将会话信息从DB加载到内存
                EMClient.getInstance().chatManager().loadAllConversations();
                /**更新群信息本地数据库**/
                if (!isGroupSyncSuccess) {
                    EMClient.getInstance().groupManager().asyncGetJoinedGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
                        @Override
                        public void onSuccess(List<EMGroup> value) {
                            //从环信服务器获取群信息 并且更新到本地
                            GroupHelper.asyncGetGroupDetailNew(value);
                            EaseConversationHelper.refreshQuanziList();
                        }

                        @Override
                        public void onError(int error, String errorMsg) {

                        }
                    });
                }

            }
        };

        // register connection listener
        EMClient.getInstance().addConnectionListener(connectionListener);
        registerMessageListener();
        registerGroupAndContactListener();
    }

    protected void registerMessageListener() {
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                EaseMsgDispatchManager.getInstance().dispatchMsgs(messages);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                EMLog.e("==========", "onCmdMessageReceived1");
                // The current user id is read once for the whole batch and passed to each
                // dispatch, where red-packet notices are matched against it.
                String userId = EMClient.getInstance().getCurrentUser();
                for (EMMessage msg : messages) {
                    dispatchCmdMessage(msg, userId);
                }
                // User info is saved for the whole batch only after every command in it has been
                // handled.
                EmUserHelper.getInstance().saveUserInfo(messages);
                //有可能已经被踢出群聊，需要刷新聊天界面
                EaseConversationHelper.refreshQuanziList();

            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                for (EMMessage msg : messages) {
                }
                EaseConversationHelper.refreshQuanziList();
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                // Changes are only logged; nothing is updated locally.
                EMLog.d(TAG, "change:");
                EMLog.d(TAG, "change:" + change);
            }

        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }


    /**
     * 环信CMD透传消息
     *
     * @param cmdMsg
     */
    private void dispatchCmdMessage(EMMessage cmdMsg, String userId) {
        EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) cmdMsg.getBody();
        String action = cmdMsgBody.action();
        EMLog.d(TAG, String.format("Command：action:%s,message:%s", action, cmdMsg
                .toString()));
        switch (action) {
            case "CMD_ACTION_RED_PACKET_NOTICE":
                EaseMsgHelper.RedPacketNoticeInfo info = EaseMsgHelper.getCustomContent(cmdMsg, EaseMsgHelper.RedPacketNoticeInfo.class);
                // The notice is stored only when the current user is the packet's user or its
                // owner; everyone else in the conversation ignores it.
                if (userId.equals(info.userId) || userId.equals(info.ownerId)) {
                    // A local text message is built with SUCCESS status and handed to saveMessage
                    // instead of being sent, so it shows in the chat as if already delivered; its
                    // chat type comes from convertChatType2Local.
                    EMMessage message = EMMessage.createTxtSendMessage("[积分红包通知]", cmdMsg.getTo());
                    message.setStatus(EMMessage.Status.SUCCESS);
                    EaseMsgHelper.setMsgCustomAttr(message, 32, info);
                    MessageSendController.saveMessage(message, convertChatType2Local(cmdMsg.getChatType()), null);
                    EventBus.getDefault().post(new Event.UpdateMessageListEvent());
                }

                break;
            case "CMD_ACTION_RECALL": {
                try {
                    // This attribute holds the id of the message to recall; if it is missing, the
                    // exception skips the whole recall.
                    String msgId = cmdMsg.getStringAttribute("msg_custom_content");
                    // 替换该条消息为通知消息
                    EmUser userInfo;
                    try {
                        userInfo = GsonUtils.fromJson(cmdMsg.getStringAttribute("msg_user_ext"), EmUser.class);
                    } catch (Exception e) {
                        // Any error while parsing the sender's user JSON falls back to an empty
                        // user, so the notice is still written, possibly without a name.
                        userInfo = new EmUser();
                    }
                    userInfo.setUserId(cmdMsg.getFrom());
                    // 获取名称
                    String userName = userInfo.getUserName();
                    final String currentUserId = MyApplication.getApplication().getUserId_2();
                    // When the recall comes from the current user, the name becomes "你" so the
                    // notice reads "你撤回了一条消息".
                    if (cmdMsg.getFrom().equals(currentUserId)) {
                        userName = "你";
                    }
                    //获取被撤回的消息
                    EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgId);
                    // The recall applies only when the original message is stored locally and was
                    // sent by the same user who sent the recall; otherwise nothing changes.
                    if (msg != null && cmdMsg.getFrom().equals(msg.getFrom())) {
                        EMMessage message = EMMessage.createTxtSendMessage("[普通通知]", msg.getTo());
                        msg.addBody(message.getBody());
                        // In a one-to-one chat, a received message has the current user as its
                        // recipient. Setting the recipient to the sender makes
                        // getConversation(msg.getTo()) below open the peer's conversation.
                        // Example: A sends to B, so to is B; after this line to is A. Group
                        // messages already carry the group id.
                        if (msg.getChatType() == EMMessage.ChatType.Chat && !cmdMsg.getFrom().equals(currentUserId)) {
                            msg.setTo(msg.getFrom());
                        }
                        // The message keeps its id but is rewritten as a custom type 7 notice
                        // whose content is the recall text, and is then saved with updateMessage.
                        msg.setAttribute("msg_custom_type", 7);
                        msg.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, userName + "撤回了一条消息")));
                        //将该消息置为已读状态
                        EMClient.getInstance().chatManager().getConversation(msg.getTo()).markMessageAsRead(msgId);
                        EMClient.getInstance().chatManager().updateMessage(msg);
                        EventBus.getDefault().post(new Event.UpdateMessageListEvent(msg.getMsgId()));
                        EaseConversationHelper.removeAtMeMegFromExt(msg);
                        //通知栏
                        NotificationCenter.showEmmsgNotification(msg);
                    }

                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                break;
            }
            case "CMD_ACTION_AT_READ": {
                try {
                    String value = cmdMsg.getStringAttribute("msg_custom_content");
                    // The content is split on '#' and only the first part, the server message id,
                    // is used. For example "m123#x" gives "m123"; a value without '#' is used
                    // whole.
                    String[] items = value.split("#");
                    String serverMsgId = items[0];
                    //更新ext
                    EMMessage msg = EMClient.getInstance().chatManager().getMessage(serverMsgId);
                    if (msg != null) {
                        //更新ext的值 去掉对应的值
                        String remarkInfoStr = msg.getStringAttribute("msg_remark", "");
                        List<String> remarkInfoList = GsonUtils.fromJsonList(remarkInfoStr, String.class);
                        if (remarkInfoList != null) {
                            // The command's sender is taken off the list because that user has now
                            // read the mention. The list is then written back, stored, and the
                            // chat row is refreshed by message id.
                            remarkInfoList.remove(cmdMsg.getFrom());
                            msg.setAttribute("msg_remark", GsonUtils.toJson(remarkInfoList));
                            EMClient.getInstance().chatManager().updateMessage(msg);
                            EventBus.getDefault().post(new Event.UpdateMessageListEvent(msg.getMsgId()));
                        }
                    }

                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                break;
            }
            case "CMD_ACTION_WEB_QUIT": {
                //web退出
                EventBus.getDefault().post(new Event.weiChatEvent(2));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps an SDK chat type to the local code: group chat is 2, single chat is 1, and any other
     * type is 3. getConversationType maps 1 and 2 back, and every other value becomes ChatRoom, so
     * 3 also returns ChatRoom.
     */
    private int convertChatType2Local(EMMessage.ChatType chatType) {
        int type;
        if (chatType == EMMessage.ChatType.GroupChat) {
            type = 2;
        } else if (chatType == EMMessage.ChatType.Chat) {
            type = 1;
        } else {
            type = 3;
        }
        return type;
    }


    /**
     * set global listener
     */
    public void registerGroupAndContactListener() {
        InviteHelper.getInstance().init(mContext);
    }

    public EMConversation.EMConversationType getConversationType(int chatType) {
        return chatType == 1 ? EMConversation.EMConversationType.Chat : (chatType == 2 ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.ChatRoom);
    }

    public void logoutEaseMob() {
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The user cache is cleared only after the SDK logout succeeds; on error it is
                // kept.
                EmUserHelper.getInstance().clearCache();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
}
