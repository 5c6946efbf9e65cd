/*
 * Reads and writes custom attributes on Hyphenate EMMessage objects: an int type code under
 * msg_custom_type and a JSON payload under msg_custom_content. It maps those codes to local
 * message types and builds the one-line preview text for a conversation. setMsgCustomAttr writes
 * the pair that isCustomMsg, convertMsgType2Local, getCustomContent and getChatBriefMessage later
 * read back, and the nested classes are the payload shapes Gson fills. Two loaders run on the
 * BGTaskExecutors background executor and return results through postForeground. One loader reads
 * every stored message of one conversation. The other scans all conversations in parallel threads
 * for file, picture and video messages.
 */
package cn.com.peltevel.fiberhome.im.module;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EaseMsgHelper {
    /**
     * getAtRemark treats an @ list made of this single id as "everyone" and expands it into the
     * group's members.
     */
    public static final String ID_ALL = "-1";

    public static final String CMD_ACTION_RED_PACKET_NOTICE = "CMD_ACTION_RED_PACKET_NOTICE";
    public static final String CMD_ACTION_SIGN = "CMD_ACTION_SIGN";
    public static final String CMD_ACTION_RECALL = "CMD_ACTION_RECALL";
    public static final String CMD_ACTION_AT_READ = "CMD_ACTION_AT_READ";
    public static final String CMD_ACTION_WEB_QUIT = "CMD_ACTION_WEB_QUIT";

    /**
     * Attribute key for the int type code. getChatBriefMessage reads the same key through its
     * string literal.
     */
    public static final String KEY_TYPE = "msg_custom_type";
    /**
     * Attribute key for the JSON payload that setMsgCustomAttr writes and the getCustomContent
     * overloads parse.
     */
    public static final String KEY_CONTENT = "msg_custom_content";
    public static final String KEY_USER_EXT = "msg_user_ext";
    /**
     * Boolean attribute read by isMsgNeedReminding and written by setMsgReminding; a message
     * without it counts as false.
     */
    public static final String KEY_MSG_REMINDING = "msg_remiding";
    public static final String KEY_REMARK = "msg_remark";

    public static final int FLAG_MYSELF = 100;

    /**
     * Local type codes stored under KEY_TYPE. There is no constant for 23 or 29, so
     * getChatBriefMessage labels those codes as unrecognized.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PIC = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_LOCATION = 5;
    public static final int TYPE_SIGN = 6;
    public static final int TYPE_NOTICE = 7;
    public static final int TYPE_SHARE = 8;
    public static final int TYPE_COMMON_FILE = 9;
    public static final int TYPE_TEXT_EXT = 10;
    public static final int TYPE_TEXT_LINK = 11;
    public static final int TYPE_EMOTION = 12;
    public static final int TYPE_HELP_INFO = 13;
    public static final int TYPE_VIDEO_FILE = 14;

    public static final int TYPE_TASK_NOTIFY =15;

    public static final int TYPE_SHARE_TOPIC = 16;
    public static final int TYPE_SHARE_ARTICLE = 17;
    public static final int TYPE_SHARE_KNOWLEDGE = 18;

    public static final int TYPE_INVITE_NOTICE=19;

    public static final int TYPE_FEEDBACK_NOTICE = 20;

    public static final int TYPE_DIVIDER = 21;

    public static final int TYPE_QRCODE_INVITE_NOTICE = 22;

    public static final int TYPE_SHARE_WEBPAGE=24;

    public static final int TYPE_REPLY=25;

    public static final int TYPE_PARTY_FEE = 26;

    public static final int TYPE_SIGN_RANK = 27;
    public static final int TYPE_SIGN_STAT = 28;

    public static final int TYPE_RED_PACKET = 31;
    public static final int TYPE_RED_PACKET_NOTICE = 32;

    /**
     * Also the value convertMsgType2Local falls back to when the attribute is missing.
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_SHARE_UNION = 30;

    public static boolean isCustomMsg(EMMessage message) {
        // A missing attribute defaults to 0, so only a message carrying a nonzero stored code
        // counts as custom.
        return message.getIntAttribute(KEY_TYPE, 0) != TYPE_NONE;
    }

    public static String getCustomContent(EMMessage message) {
        // Returns null when the attribute is absent, and the typed overloads below then pass null
        // to GsonUtils.
        return message.getStringAttribute(KEY_CONTENT, null);
    }

    public static <T> T getCustomContent(EMMessage message, Class<T> clazz) {
        return GsonUtils.fromJson(getCustomContent(message), clazz);
    }

    public static <T> List<T> getCustomContentList(EMMessage message, Class<T> clazz) {
        return GsonUtils.fromJsonList(getCustomContent(message), clazz);
    }

    /**
     * 自定义消息类型转换为本地消息类型
     */
    public static int convertMsgType2Local(EMMessage message) {
        // Only uncustomized text and location messages are mapped from the SDK body type. For
        // example, a plain SDK image message with no attribute returns 0, not TYPE_PIC.
        int type = message.getIntAttribute(KEY_TYPE, TYPE_NONE);
        if (type == TYPE_NONE) {
            if (message.getType() == EMMessage.Type.TXT)
                type = TYPE_TEXT;
            else if (message.getType() == EMMessage.Type.LOCATION)
                type = TYPE_LOCATION;
        }
        return type;
    }
    /**
     * 获取聊天会话的摘要信息
     */
    public static String getChatBriefMessage(EMMessage msg) {
        // A null message gives an empty preview instead of throwing.
        if (msg == null) return "";

        // The content default is "", so a case that assigns nothing leaves the raw payload string
        // as the preview.
        int contenttype = msg.getIntAttribute("msg_custom_type", 0);
        String content = msg.getStringAttribute(KEY_CONTENT, "");
        // 解析失败时保留原始内容
        String ret = content;

        switch (contenttype) {
            case EaseMsgHelper.TYPE_PIC:
                ret = "[图片]";
                break;
            case EaseMsgHelper.TYPE_VIDEO:
            case EaseMsgHelper.TYPE_VIDEO_FILE:
                // The video types preview the message's text body, and the cast requires that body
                // to be an EMTextMessageBody.
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            case EaseMsgHelper.TYPE_VOICE:
                ret = "[语音]";
                break;
            case EaseMsgHelper.TYPE_EMOTION:
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            case EaseMsgHelper.TYPE_TEXT_EXT:
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            case EaseMsgHelper.TYPE_TEXT_LINK:
                // An unparsable payload falls back to the body text, LINK_TYPE_NONE shows the bare
                // URL, and any other link type shows the title. For example, type 1 with title "A"
                // gives "[链接]A".
                LinkModel linkModel = GsonUtils.fromJson(content, LinkModel.class);
                if (linkModel == null) {
                    ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                } else if (linkModel.type == LinkModel.LINK_TYPE_NONE) {
                    ret = linkModel.url;
                } else {
                    ret = "[链接]" + linkModel.title;
                }
                break;
            case EaseMsgHelper.TYPE_SIGN:
                ret = "[签到]";
                break;
            case EaseMsgHelper.TYPE_COMMON_FILE:
                // If the payload does not parse, the name stays "" and the preview is just "[文件]".
                EaseMsgHelper.FileInfo info = GsonUtils.fromJson(content, EaseMsgHelper.FileInfo.class);
                String name = "";
                if (info != null)
                    name = info.name;
                ret = "[文件]" + name;
                break;
            case EaseMsgHelper.TYPE_SHARE:
            case EaseMsgHelper.TYPE_SHARE_TOPIC:
            case EaseMsgHelper.TYPE_SHARE_ARTICLE:
            case EaseMsgHelper.TYPE_SHARE_WEBPAGE:
            case EaseMsgHelper.TYPE_SHARE_UNION:
                // Every share variant shows "[链接]" plus its title. A failed parse gives an empty
                // string here, unlike the notice cases, which keep the raw payload.
                ShareModel.QuanziShareModel model = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
                if (model == null) {
                    ret = "";
                } else {
                    ret = "[链接]" + model.title;
                }
                break;
            // Knowledge shares follow exactly the same rule as the other share types.
            case EaseMsgHelper.TYPE_SHARE_KNOWLEDGE:
                ShareModel.QuanziShareModel knModel = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
                if (knModel == null) {
                    ret = "";
                } else {
                    ret = "[链接]" + knModel.title;
                }
                break;
            case EaseMsgHelper.TYPE_NOTICE:
                // The preview is whatever content the notice bean built from the raw payload
                // returns.
                ret = CustomNotice.getNoticeBean(content).getContent();
                break;
            case EaseMsgHelper.TYPE_HELP_INFO:
                // The trimmed content is preferred, and the title is used when content is null or
                // blank. For example, content "  " trims to "" and gives "[链接]" plus the title. If
                // parsing fails, the raw payload stays as the preview.
                EaseMsgHelper.HelpMessageExt ext = GsonUtils.fromJson(content, EaseMsgHelper.HelpMessageExt.class);
                if (ext != null) {
                    String str = ext.content;
                    if(ext.content != null){
                        str = ext.content.trim();
                    }
                    if (TextUtils.isEmpty(str)) {
                        ret = "[链接]" + ext.title;
                    } else {
                        ret = "[链接]" + str;
                    }
                }
                break;
            case TYPE_PARTY_FEE:
                // Uses the same content-then-title rule as the help-info case above.
                EaseMsgHelper.PartyFee fee = GsonUtils.fromJson(content, EaseMsgHelper.PartyFee.class);
                if (fee != null) {
                    String var = fee.content;
                    if (fee.content != null)
                        var = fee.content.trim();
                    if (TextUtils.isEmpty(var)) {
                        ret = "[链接]" + fee.title;
                    } else {
                        ret = "[链接]" + var;
                    }
                }
                break;
            case EaseMsgHelper.TYPE_REPLY:
                // Joins each reply's description in list order with no separator. A null replys
                // list gives an empty preview.
                Content replyContent = GsonUtils.fromJson(content, Content.class);
                if (replyContent != null) {
                    String replyString = "";
                    if (replyContent.replys != null) {
                        for (Content.Reply reply : replyContent.replys) {
                            replyString += reply.getReplyDescription();
                        }
                    }
                    ret = replyString;
                }
                break;
            case EaseMsgHelper.TYPE_INVITE_NOTICE:
                // Invite notices preview only their text field. A failed parse keeps the raw
                // payload.
                EaseMsgHelper.InviteNoticeInfo inviteInfo = GsonUtils.fromJson(content, EaseMsgHelper.InviteNoticeInfo.class);
                if (inviteInfo != null) {
                    ret = inviteInfo.text;
                }
                break;
            case EaseMsgHelper.TYPE_FEEDBACK_NOTICE:
            case EaseMsgHelper.TYPE_QRCODE_INVITE_NOTICE:
                // Feedback and QR-code invite notices reuse the InviteNoticeInfo shape and preview
                // its text.
                EaseMsgHelper.InviteNoticeInfo infonotice = GsonUtils.fromJson(content, EaseMsgHelper.InviteNoticeInfo.class);
                if (infonotice != null) {
                    ret = infonotice.text;
                }
                break;
            case EaseMsgHelper.TYPE_TASK_NOTIFY:
                // Task notifications preview the content field of the parsed payload.
                EaseMsgHelper.TaskNotify taskNotify = GsonUtils.fromJson(content,
                        EaseMsgHelper.TaskNotify.class);
                if (taskNotify != null) {
                    ret = taskNotify.content;
                }
                break;
            // Both red-packet types show the message's text body, so they need an
            // EMTextMessageBody.
            case EaseMsgHelper.TYPE_RED_PACKET:
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            case EaseMsgHelper.TYPE_RED_PACKET_NOTICE:
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            // Code 0 means there is no custom type, so the preview is derived from the SDK body
            // type instead.
            case 0:
                ret = getChatBriefMessageNormal(msg);
                break;
            case TYPE_SIGN_STAT:
                ret = "今日您的圈子签到统计到啦！";
                break;
            case TYPE_SIGN_RANK:
                ret = "[签到信息]";
                break;
            // Any code not listed, including TYPE_TEXT, TYPE_LOCATION or TYPE_DIVIDER when stored
            // as a custom code, gets this fixed label.
            default:
                ret = "[不识别的消息]";
        }
        return ret;
    }

    /**
     * 获取普通的聊天摘要信息
     */
    public static String getChatBriefMessageNormal(EMMessage msg) {
        String ret = "";

        // SDK types not listed here leave the preview as an empty string.
        switch (msg.getType()) {
            case TXT://文本消息
                ret = ((EMTextMessageBody) msg.getBody()).getMessage();
                break;
            case IMAGE://图片消息
                ret = "[图片]";
                break;
            case VOICE://语音消息
                ret = "[语音]";
                break;
            case VIDEO://视频消息
                ret = "[视频]";
                break;
            case LOCATION://位置
                ret = "[位置]";
                break;
            case FILE://文件
                // A non-empty string under KEY_CONTENT replaces the body's file name. For example,
                // body name "a.pdf" with content "report" gives "[文件]report", and empty content
                // gives "[文件]a.pdf".
                EMFileMessageBody fileBody = (EMFileMessageBody) msg.getBody();
                String fileName = fileBody.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "";
                }
                String name = msg.getStringAttribute(KEY_CONTENT, "");
                if (!TextUtils.isEmpty(name)) {
                    fileName = name;
                }
                ret = "[文件]" + fileName;
                break;
            case CMD://透传
                // Command messages preview their raw action string.
                ret = ((EMCmdMessageBody) msg.getBody()).action();
                break;
        }
        return ret;
    }

    /**
     * 获取消息中的图片url
     */
    public static String getEMImgMsgUrl(ImageInfo imageInfo) {
        // Uses the local path if that file exists on disk. Otherwise it uses the remote URL turned
        // absolute by ResServer, or "" when neither is available. imageInfo must not be null.
        String filePath = imageInfo.localPath;
        if (!FileUtil.isFileExist(filePath)) {
            if (!TextUtils.isEmpty(imageInfo.remoteUrl)) {
                filePath = ResServer.getAbsResUrl(imageInfo.remoteUrl, false);
            } else {
                filePath = "";
            }
        }
        return filePath;
    }

    public static void setMsgReminding(EMMessage msg, boolean remind) {
        msg.setAttribute(KEY_MSG_REMINDING, remind);
    }

    public static boolean isMsgNeedReminding(EMMessage msg) {
        return msg.getBooleanAttribute(KEY_MSG_REMINDING, false);
    }

    /**
     * The payload is a JSON list of user ids. If it parses to exactly ["-1"], the list is
     * expanded, and any other list returns the stored string unchanged. The result is "" when the
     * payload does not parse, the group is unknown or the expanded list is empty.
     */
    public static String getAtRemark(EMMessage msg) {
        String remark = "";
        List<String> ids = GsonUtils.fromJsonList(msg.getStringAttribute(KEY_CONTENT, ""),
                String.class);
        if (ids != null) {
            if (ids.size() == 1 && ID_ALL.equals(ids.get(0))) {
                // The message's recipient is used as the group id for the lookup.
                EMGroup group = EMClient.getInstance().groupManager().getGroup(msg.getTo());
                if (group != null) {
                    List<String> memembers = group.getMembers();
                    // Adding the owner and removing the current user leaves every member except
                    // the reader. remove drops only the first matching entry.
                    memembers.add(group.getOwner());
                    memembers.remove(EMClient.getInstance().getCurrentUser());
                    if (memembers != null && memembers.size() > 0) {
                        // The expanded id list is serialized back to JSON so that it matches the
                        // shape of a non-"all" remark.
                        remark = GsonUtils.toJson(memembers);
                    }
                }
            } else {
                remark = msg.getStringAttribute(KEY_CONTENT, "");
            }
        }
        return remark;
    }

    /**
     * Text payload serialized with Gson through toJson. ext holds a flag such as AT (1), and at
     * holds the mentioned user ids.
     */
    public static class TextMessageExt implements Serializable {
        public static final int AT = 1;
        public int ext;
        public String text;
        public List<String> at;

        /**
         * Only the flag is set here; text and at start as null until the caller fills them.
         */
        public TextMessageExt(int ext) {
            this.ext = ext;
        }

        public String toJson() {
            return GsonUtils.toJson(this);
        }
    }

    /**
     * Emotion payload: width and height from the constructor, plus an optional image url and
     * description.
     */
    public static class EmotionInfo {
        public int w;
        public int h;
        public String url;
        public String des;

        public EmotionInfo(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public EmotionInfo(int w, int h, String des) {
            // Delegates the size to the two-argument constructor and then adds the description.
            this(w, h);
            this.des = des;
        }
    }

    /**
     * Each resource payload inherits localPath and remoteUrl from ResInfo and adds its own fields.
     */
    public static class VoiceInfo extends ResInfo {
        public int voiceLength;
    }

    public static class ImageInfo extends ResInfo {
        public int width;
        public int height;
        public boolean isOriginal;
    }

    public static class FileInfo extends ResInfo {
        public String name;
        public String size;
    }

    /**
     * If the conversation does not exist, onError(-1, ...) is called synchronously on the caller's
     * thread and no task is posted. Otherwise the query runs on the background executor and the
     * list reaches onSuccess through postForeground.
     */
    public static void getAllMsg(String umuid, final EMValueCallBack<List<EMMessage>> callBack) {

        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(umuid);

        if(null == conversation){
            callBack.onError(-1, "会话不存在");
            return;
        }

        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMMessage>>() {
            @Override
            public void postForeground(List<EMMessage> result) {
                callBack.onSuccess(result);
            }

            @Override
            public List<EMMessage> run() {
                // 设置SDK最大可以获取的消息数量
                int maxCount = conversation.getAllMsgCount();
                // Using the stored message count as the limit, with a window from time 0 to now,
                // asks for every message stored up to the call.
                return conversation.searchMsgFromDB(0L, System.currentTimeMillis(), maxCount);
            }
        });
    }

    /**
     * Collects file, picture, video and video-file messages from every conversation. It logs the
     * elapsed milliseconds since the call just before handing the list to onSuccess.
     */
    public static void getAttachFileMsg(final EMValueCallBack<List<EMMessage>> callBack) {

        final long start = System.currentTimeMillis();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMMessage>>() {
            @Override
            public void postForeground(List<EMMessage> result) {
                LogUtil.e("totalTime",""+(System.currentTimeMillis() - start));
                callBack.onSuccess(result);
            }

            @Override
            public List<EMMessage> run() {


                Map<String, EMConversation> map = EMClient.getInstance().chatManager().getAllConversations();

                // With no conversations the task returns null, so onSuccess receives null, not an
                // empty list.
                if(map == null || map.size() ==0){
                    return null;
                }

                // 多个线程同时写入
                final List<EMMessage> totalList = Collections.synchronizedList(new ArrayList<EMMessage>());
                // One count per conversation, so await below blocks the background task until
                // every worker has finished its loop.
                final CountDownLatch latch = new CountDownLatch(map.size());

                for(String key : map.keySet()){
                    final EMConversation conversation = map.get(key);
                    // One new thread per conversation, started directly instead of on the
                    // executor, so many conversations mean many threads at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<EMMessage> msgList = null;

                            // Pages through the conversation in batches of up to 1000. The first
                            // query starts at the current time, and each later query starts at the
                            // time of the first message of the previous page. A page shorter than
                            // 1000 ends the loop, and a full page triggers another query.
                            do{
                                long startTime;
                                if(msgList == null){
                                    startTime = System.currentTimeMillis();
                                }else{
                                    startTime = msgList.get(0).getMsgTime();
                                }

                                msgList = conversation.searchMsgFromDB(startTime,1000, EMConversation.EMSearchDirection.UP);

                                for(EMMessage msg : msgList){
                                    // Because uncustomized SDK messages map to TYPE_NONE, plain
                                    // SDK image, video or file messages without a custom code are
                                    // not collected.
                                    if(EaseMsgHelper.convertMsgType2Local(msg) == EaseMsgHelper.TYPE_COMMON_FILE
                                            ||EaseMsgHelper.convertMsgType2Local(msg) == EaseMsgHelper.TYPE_PIC
                                            ||EaseMsgHelper.convertMsgType2Local(msg) == EaseMsgHelper.TYPE_VIDEO
                                            ||EaseMsgHelper.convertMsgType2Local(msg) == EaseMsgHelper.TYPE_VIDEO_FILE){
                                        // The order across conversations depends on thread timing,
                                        // so the combined list is not sorted by time.
                                        totalList.add(msg);
                                    }

                                }

                            } while(msgList != null && msgList.size()== 1000);

                            latch.countDown();
                        }
                    }
                    ).start();
                }

                try {
                    // If interrupted, the stack trace is printed and the list is returned holding
                    // whatever the threads have added so far.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return totalList;
            }
        });


    }

    /**
     * Video payload with thumbnail location and size, file size, duration and a long-video flag.
     */
    public static class VideosInfo extends ResInfo {
        public String localThumPath;
        public String remoteThumUrl;
        public int thumWidth;
        public int thumHeight;
        public long size;
        public long duration;
        public boolean isLongVideo;
    }

    /**
     * Round-trips a single boolean flag through the "isLongVideo" attribute. get reads it with a
     * default of false, and set writes the current value back onto a message.
     */
    public static class VideoInfo {
        private static final String KEY_IS_LONG_VIDEO = "isLongVideo";

        boolean isLongVideo;

        public VideoInfo() {
        }

        public VideoInfo(boolean isLongVideo) {
            this.isLongVideo = isLongVideo;
        }

        public static VideoInfo get(EMMessage msg) {
            VideoInfo info = new VideoInfo();
            info.isLongVideo = msg.getBooleanAttribute(KEY_IS_LONG_VIDEO, false);
            return info;
        }

        public void set(EMMessage msg) {
            msg.setAttribute(KEY_IS_LONG_VIDEO, isLongVideo);
        }
    }

    /**
     * getEMImgMsgUrl checks localPath first and falls back to remoteUrl, which it resolves through
     * ResServer.
     */
    public static class ResInfo {
        public String localPath;
        public String remoteUrl;
    }

    /** Content of a sign-in ranking message: the day's first sign-in (createDate "yyyy-MM-dd HH:mm:ss"). */
    public static class SignRankMsgInfo {
        public String createDate;
        public String address;
        public int ranking;
        public String name;
        public String txpic;
    }

    /**
     * In previews, the trimmed content is used first and the title only when the content is blank.
     */
    public static class HelpMessageExt implements Serializable {

        public int targetType;
        public String targetId;
        public String companyId;
        public int type;
        public String title;
        public String columnid;
        public String url;
        public NewInfo info;
        public String[] imageUrl;
        public String digest;
        public String content;

    }

    /**
     * Previewed with the same content-then-title rule as HelpMessageExt.
     */
    public static class PartyFee {
        public String title;
        //支付成功，为true，否则false
        public boolean isPay;
        public String content;
        public String orderId;
    }

    public static class QuanSign {
        public int id;
        public String name;
        public int signNum;
        public int total;
    }

    /**
     * Only the content field is read in this class, to build the preview.
     */
    public static class TaskNotify implements Serializable{
        public String content;
        public int isnew;
        public String taskid;
        public String taskname;
        public int topicid;
        public int partyid;
        public int level;
        public String enddate;
        public String usertaskid;
        public boolean issend;
    }

    /**
     * Shared payload for the invite, feedback and QR-code invite notice types; only text appears
     * in previews.
     */
    public static class InviteNoticeInfo {
        public String text;
        public int status;
    }

    /**
     * status holds one of the three STATUS_ constants, 1 to 3.
     */
    public static class RedPacketInfo {
        public static final int STATUS_OPEN = 1;
        public static final int STATUS_OPEN_OVER = 2;
        public static final int STATUS_OVERDUE = 3;

        public String id;
        public String content;
        public double jifen;
        public int status;
    }
    public static class RedPacketNoticeInfo {
        public String userName;
        public String userId;
        public String ownerId;
        public String ownerName;
        public String id;
        public boolean isLast;
    }

    /**
     * 设置EMMessage的自定义类型和内容
     */
    static public void setMsgCustomAttr(EMMessage message, int type, Object info) {
        // This is the inverse of the typed getCustomContent: info goes through Gson into JSON, and
        // the type code and that JSON are written as two separate attributes.
        String content = GsonUtils.toJson(info);
        message.setAttribute(KEY_TYPE, type);
        message.setAttribute(KEY_CONTENT, content);
    }

    /**
     * The no-argument constructor allows an instance to be created empty and filled field by
     * field.
     */
    public static class AnnouncementInfo implements Serializable{
        public int type;
        public String content;
        public String updater;

        public AnnouncementInfo(){

        }

        public AnnouncementInfo(int type, String content, String updater){
            this.type = type;
            this.content = content;
            this.updater = updater;
        }
    }
    /**
     * Payload for TYPE_TEXT_LINK. In getChatBriefMessage, LINK_TYPE_NONE selects the bare URL as
     * the preview, and any other type selects the title.
     */
    public class LinkModel implements Serializable {
        public static final int LINK_TYPE_NONE = 0;
        public static final int LINK_TYPE_PIC = 1;
        public int type;
        public String title;
        public String digest;
        public String imageUrl;
        public String url;
    }
}
