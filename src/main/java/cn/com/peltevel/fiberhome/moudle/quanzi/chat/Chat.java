/*
 * Models one circle-chat message, holding the fields the server returns plus local send, fresh and
 * display state. Typed payloads (task notice, share, text extension, help, reply, party fee) are
 * parsed lazily from the JSON in content by their getters and cached in private fields. Once a
 * payload is cached, its getter keeps returning that object even if content changes later; only
 * setReplyContent updates both. A static helper turns a type code and content into a one-line
 * preview, and static converters map a Chat to and from the database row QuanZiChatMessage or
 * build one from a QuanZiGroup's last-message columns.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class Chat implements Serializable {

    public final static int FETCH_COUNT = 20;

    // 先留着，需给左右聊天的时候区分使用
    public final static int FLAG_MYSELF = 100; // 自己发送的消息
    /**
     * For the declared types the largest view type is 100 + 30 = 130, so every value getViewType
     * returns stays below this bound.
     */
    public final static int TYPE_TOTAL_COUNT = 200; // 最大的消息类型数
    // Chat的所有分类模式
    public final static int TYPE_NONE = 0; // 空，用来看是否拉取了消息
    public final static int TYPE_TEXT = 1; // 文本消息
    public final static int TYPE_PIC = 2; // 图片消息
    public final static int TYPE_VOICE = 3; // 语音消息
    public final static int TYPE_VIDEO = 4; // 视频消息
    public final static int TYPE_LOCATION = 5; // 位置消息
    public final static int TYPE_SIGN = 6; // 签到消息
    public final static int TYPE_NOTICE = 7; // 通知消息
    public final static int TYPE_SHARE = 8; // 分享消息
    /**
     * content holds a CommonFileInfo JSON object, and the preview shows its name after the file
     * label.
     */
    public final static int TYPE_COMMON_FILE = 9;
    /**
     * content holds a TextMessageExt JSON object; both preview paths read its text field.
     */
    public final static int TYPE_TEXT_EXT = 10;
    public final static int TYPE_TEXT_LINK = 11; // 文字中的链接
    public final static int TYPE_EMOTION = 12; // 表情
    public final static int TYPE_HELP_INFO = 13; // 帮助交流圈子专用信息
    public final static int TYPE_VIDEO_FILE = 14; // 只读视频文件
    public final static int TYPE_TASK_NOTIFY = 15; // 任务类型通知
    public final static int TYPE_SHARE_TOPIC = 16; // 分享话题
    public final static int TYPE_SHARE_ARTICLE = 17; // 分享新闻
    public final static int TYPE_SHARE_KNOWLEDGE = 18; // 分享自媒体
    /**
     * Codes are not in declaration order: 24 and 30 sit among the share types, and no constant
     * uses 23 or 29.
     */
    public final static int TYPE_SHARE_WEBPAGE = 24; // 分享网页
    public final static int TYPE_SHARE_UNION = 30; // 分享协会
    public final static int TYPE_INVITE_NOTICE = 19; // 邀请消息
    public final static int TYPE_FEEDBACK_NOTICE = 20; // 用户反馈消息
    public final static int TYPE_DIVIDER = 21; // 插入时间分割线
    public final static int TYPE_QRCODE_INVITE_NOTICE = 22; // 二维码消息
    public final static int TYPE_REPLY = 25; // 表示一个楼层分享(回复消息)
    public final static int TYPE_PARTY_FEE = 26; // 活动超出费用Notice
    public final static int TYPE_SIGN_RANK = 27; //签到排行榜
    public final static int TYPE_SIGN_STAT = 28; //签到统计

    public final static int STATE_SEND_NEW = 0; // 发送消息数据库中刚写入消息记录的状态
    public final static int STATE_SEND_SENDING = 1; // 发送消息的状态
    public final static int STATE_SEND_SUCCESS = 2; // 发送消息成功的状态
    public final static int STATE_SEND_FAIL = 3; // 发送消息失败的状态
    public final static int STATE_SEND_DOWNLOADING = 4; // 发送消息下载文件的状态
    public final static int STATE_SEND_DOWNLOAD_FAIL = 5; // 发送消息下载文件失败的状态
    /**
     * This is the default sendState, so a Chat built by a converter or constructor counts as
     * received until the database value or caller overrides it.
     */
    public final static int STATE_FROM_NET = 6; // 接收消息的时候消息来自网络的时候的状态

    /**
     * Value 1 has no constant, and a new Chat starts as FRESH rather than NORMAL.
     */
    public final static int STATE_FRESH_NORMAL = 0; // 此消息尚未显示过
    public final static int STATE_FRESH_FRESH = 2; // 此消息是新消息

    public final static int STATE_DISPLAY_IDLE = 100;
    public final static int STATE_DISPLAY_WORKING = 101;
    public final static int STATE_DISPLAY_REMINDING = 102;

    public final static int LOCAL_STATE_NORMAL = 0;
    public final static int LOCAL_STATE_DELETE = 1;

    // 以下是服务器返回的字段
    public String createdate; // 创建日期,String类型
    /**
     * When positive, convertToQuanZiChatMessage formats this into the stored date string in place
     * of createdate; it is not read back from the database.
     */
    public long createms;
    public String name; // 未知，TODO:待确认
    public long userid; // 用户id,long类型
    public String username; // 用户名
    public String txpic; // 头像图片url
    public long groupId; // 圈子Id
    public String fileurl; // 文件url，可能是图片文件，语音文件，视频文件
    public String content; // 文本消息
    public long id; // 消息的Id:Long型,taskid,表面上是服务器返回的taskId，本质上是消息id
    /**
     * Either this or id identifies the message in equals, so a row known only by chatid still
     * matches its server copy.
     */
    public long chatid;
    /**
     * Not copied, persisted or used for previews; contenttype drives view type, preview text and
     * the stored type column.
     */
    public int type; // 消息的类型，暂时只是image/txt
    /**
     * Filled only when reading from the database; writing uses the caller's preGroupId for the
     * group column instead.
     */
    public long nativeGroupId; // 圈子在数据库中的主键id
    public String remark; // 预留信息
    public boolean isoriginal;
    public String localFileUrl; // 如果为本地文件，只读取这个
    /**
     * This and the other private payload fields are caches filled by their getters. A failed parse
     * leaves the field null, so the next call parses content again.
     */
    private PartyFee partyFee;

    private Content replyContent; // 如果为回复，只读取这个

    public int jobstatus; // 任务执行状态
    private TaskNotify taskNotify;
    private ShareModel.QuanziShareModel shareModel; // 分享的话题，新闻资讯
    private TextMessageExt txtExt; // 文字信息扩展
    private HelpMessageExt helpContent; // 帮助信息

    // 以下是自身的额外字段
    public int displayState = STATE_DISPLAY_IDLE; // 显示消息的状态，比如语音播放的状态等
    public int contenttype = TYPE_NONE; // 聊天中消息具体type以这里为准
    public int sendState = STATE_FROM_NET; // 发送出去的状态
    public long sendTime; // 发送时间
    public int freshState = STATE_FRESH_FRESH; // 是否是新消息，比如消息中心收到新消息，需要提示未读
    public boolean isLuckyDraw; // 该回复是否为幸运消息

    public Chat() {
    }

    /**
     * The second argument is stored in id, so equals can match this Chat either on it or on
     * chatid.
     */
    public Chat(long chatid, long taskid) {
        super();
        this.id = taskid;
        this.chatid = chatid;
    }

    // id或chatid任一非0且相同即视为同一条消息
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Chat) {
            Chat other = (Chat) o;
            // && binds tighter than ||, so this is (id match and non-zero) or (chatid match and
            // non-zero). A Chat whose id and chatid are both 0 is equal only to itself.
            return this == other || id != 0 && id == other.id || chatid != 0 && chatid == other.chatid;
        }
        return false;
    }

    // equals matches on either id or chatid, so no single field can feed a consistent hash
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * The int argument widens to long for the comparison. Example: userid 42 with contenttype 2
     * gives 102 when mUserId is 42, and 2 for any other viewer.
     */
    public int getViewType(int mUserId) {
        if (mUserId == userid) {
            return Chat.FLAG_MYSELF + contenttype;
        }
        return contenttype;
    }

    /**
     * @return the message
     */
    public String getChatBriefMessage() {
        String brief = "";
        if (contenttype == TYPE_TEXT_EXT) {
            TextMessageExt extMessage = getTxtExt();
            if (extMessage != null) {
                brief = extMessage.text;
                return brief;
            }
        }
        brief = getChatBriefMessage(contenttype, content);
        return brief;
    }

    /**
     * 获取taskNotify内容
     */
    public TaskNotify getTaskNotify() {
        // Assumes content holds a TaskNotify JSON object; the same lazy pattern applies to every
        // getter below.
        if (taskNotify == null) {
            taskNotify = GsonUtils.fromJson(content, TaskNotify.class);
        }
        return taskNotify;
    }

    /**
     * 获取内容分享内容
     */
    public ShareModel.QuanziShareModel getShareModel() {
        if (shareModel == null) {
            shareModel = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
        }
        return shareModel;
    }

    /**
     * 获取文字信息扩展内容
     */
    public TextMessageExt getTxtExt() {
        if (txtExt == null) {
            txtExt = GsonUtils.fromJson(content, TextMessageExt.class);
        }
        return txtExt;
    }

    /**
     * 获取帮助会话内容
     */
    public HelpMessageExt getHelpContent() {
        if (helpContent == null) {
            helpContent = GsonUtils.fromJson(content, HelpMessageExt.class);
        }
        return helpContent;
    }

    /**
     * 获取回复内容
     */
    public Content getReplyContent() {
        if (replyContent == null) {
            replyContent = GsonUtils.fromJson(content, Content.class);
        }
        return replyContent;
    }

    /**
     * 设置回复内容
     */
    public void setReplyContent(Content replyContent) {
        // Serialising into content first keeps the stored text in step with the cache, since copy,
        // persistence and the preview read content rather than the cached object.
        this.content = GsonUtils.toJson(replyContent);
        this.replyContent = replyContent;
    }

    /**
     * 获取费用内容
     */
    public PartyFee getPartyFee() {
        if (partyFee == null) {
            partyFee = GsonUtils.fromJson(content, PartyFee.class);
        }
        return partyFee;
    }

    /**
     * Payload of TYPE_TASK_NOTIFY messages; the preview shows its content field.
     */
    public static class TaskNotify implements Serializable {

        /**
         * 任务id
         */
        public String taskid;

        /**
         * 任务名称
         */
        public String taskname;

        /**
         * 发布活动id
         */
        public int partyid;

        /**
         * 发布者id
         */
        public String usertaskid;

        /**
         * 是否是最新任务
         */
        public int isnew;

        /**
         * 该url的内容*
         */
        public String content;

        /**
         * 任务结束时间
         */
        public String enddate;

        /**
         * 是否为分享消息，true说明是分享到内容，token和id不为空
         */
        public boolean issend;

        /**
         * 当分享消息时，表示该内容的level
         */
        public int level;
        public int topicid;

    }

    /**
     * 文字信息扩展
     */
    public static class TextMessageExt implements Serializable {
        public static final int AT = 1;
        protected int ext = 0;

        public List<Long> at;
        public String text;

        public TextMessageExt(int ext) {

        }

        /**
         * Gson serialises every non-transient field, including ext, and getTxtExt parses this form
         * back from a message's content.
         */
        public String toJson() {
            return GsonUtils.toJson(this);
        }
    }

    /**
     * 帮助信息
     */
    public static class HelpMessageExt implements Serializable {
        public String companyId;
        public String targetId;
        public int targetType;
        public String columnid;
        public String title;
        public String digest;
        public String url;
        public String content;
        public String[] imageUrl;
        public int type;
        public NewInfo info;
    }

    /**
     * 活动费用信息
     */
    public static class PartyFee {
        /**
         * 活动标题
         */
        public String title;
        /**
         * 是否已支付
         */
        public boolean isPay;
        public String content;
        public String orderId;
    }

    /**
     * 根据消息类型获取字符简介
     *
     * @param contenttype
     * @return
     */
    public static String getChatBriefMessage(int contenttype, String content) {
        switch (contenttype) {
            case Chat.TYPE_NONE:
                content = "";
                break;
            case Chat.TYPE_TEXT:
                break;
            case Chat.TYPE_PIC:
                content = "[图片]";
                break;
            case Chat.TYPE_VOICE:
                content = "[语音]";
                break;
            case Chat.TYPE_VIDEO:
            case Chat.TYPE_VIDEO_FILE:
                content = "[视频]";
                break;
            case Chat.TYPE_LOCATION:
                content = "[位置]";
                break;
            case Chat.TYPE_COMMON_FILE:
                CommonFileInfo fileInfo = GsonUtils.fromJson(content, CommonFileInfo.class);
                String tempFileName = "";
                // A null parse still yields the bare file label with an empty name.
                if (fileInfo != null) {
                    tempFileName = fileInfo.name;
                }
                content = "[文件]" + tempFileName;
                break;
            case Chat.TYPE_SIGN:
                content = "[签到]";
                break;
            case Chat.TYPE_SIGN_RANK:
                content = "[签到信息]";
                break;
            case Chat.TYPE_SIGN_STAT:
                // This preview is fixed text and ignores content entirely.
                content = "今日您的圈子签到统计到啦！";
                break;
            case Chat.TYPE_NOTICE:
                break;
            case Chat.TYPE_SHARE:
            case Chat.TYPE_SHARE_TOPIC:
                ShareModel.QuanziShareModel model = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
                // A null parse gives an empty preview rather than the raw JSON; the other share
                // cases below use the same rule.
                if (model == null) {
                    content = "";
                } else {
                    content = "[链接]" + model.title;
                }
                break;
            case Chat.TYPE_TASK_NOTIFY:
                TaskNotify notify = GsonUtils.fromJson(content, TaskNotify.class);
                // If parsing returns null the raw JSON is shown; a parsed notice with a null
                // content field yields null.
                if (notify != null) {
                    content = notify.content;
                }
                break;
            case TYPE_TEXT_EXT:
                TextMessageExt textMessage = GsonUtils.fromJson(content, TextMessageExt.class);
                if (textMessage != null) {
                    content = textMessage.text;
                }
                break;
            case Chat.TYPE_SHARE_ARTICLE:
                ShareModel.QuanziShareModel newsModel = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
                if (newsModel == null) {
                    content = "";
                } else {
                    content = "[链接]" + newsModel.title;
                }
                break;
            case Chat.TYPE_SHARE_KNOWLEDGE:
                ShareModel.QuanziShareModel knowledgeModel = GsonUtils.fromJson(content,
                        ShareModel.QuanziShareModel.class);
                if (knowledgeModel == null) {
                    content = "";
                } else {
                    content = "[链接]" + knowledgeModel.title;
                }
                break;
            case Chat.TYPE_SHARE_WEBPAGE:
                ShareModel.QuanziShareModel webPageModel = GsonUtils.fromJson(content,
                        ShareModel.QuanziShareModel.class);
                if (webPageModel == null) {
                    content = "";
                } else {
                    content = "[链接]" + webPageModel.title;
                }
                break;
            case Chat.TYPE_INVITE_NOTICE:
            case Chat.TYPE_FEEDBACK_NOTICE:
            case Chat.TYPE_QRCODE_INVITE_NOTICE:
                // All three notice types share one JSON shape; only text is shown, and status is
                // ignored here.
                InviteNoticeInfo info = GsonUtils.fromJson(content, InviteNoticeInfo.class);
                if (info != null) {
                    content = info.text;
                }
                break;
            case Chat.TYPE_TEXT_LINK:
                LinkModel linkModel = GsonUtils.fromJson(content, LinkModel.class);
                if (linkModel != null) {
                    // Type 0 shows the bare URL; any other link type shows the link label followed
                    // by the title.
                    if (linkModel.type == 0) {
                        content = linkModel.url;
                    } else {
                        content = "[链接]" + linkModel.title;
                    }
                }
                break;
            case Chat.TYPE_EMOTION:
                EmotionInfo emotionInfo = GsonUtils.fromJson(content, EmotionInfo.class);
                if (emotionInfo != null && !TextUtils.isEmpty(emotionInfo.des)) {
                    StringBuffer buffer = new StringBuffer();
                    String tmpDes = "";
                    buffer.append("[");
                    // Keeps everything after the first underscore, or the whole string if there is
                    // none. Example: des "face_smile" has "_" at index 4, so the substring starts
                    // at 5 and the preview is "[smile]"; "a_b_c" gives "[b_c]".
                    tmpDes = emotionInfo.des.substring(emotionInfo.des.indexOf("_") == -1 ? 0 : emotionInfo.des
                            .indexOf("_") + 1);
                    buffer.append(tmpDes);
                    buffer.append("]");
                    content = buffer.toString();
                } else {
                    content = "[表情]";
                }
                break;
            case Chat.TYPE_HELP_INFO:
                HelpMessageExt help = GsonUtils.fromJson(content, HelpMessageExt.class);
                if (help != null) {
                    String msgContent = help.content;
                    // Trimming before the emptiness check makes whitespace-only content fall back
                    // to the title, e.g. "   " becomes "" and the title is shown.
                    if (help.content != null) {
                        msgContent = help.content.trim();
                    }
                    if (TextUtils.isEmpty(msgContent)) {
                        content = "[链接]" + help.title;
                    } else {
                        content = "[链接]" + msgContent;
                    }
                }
                break;
            case TYPE_REPLY:
                Content reply = GsonUtils.fromJson(content, Content.class);
                if (reply != null) {
                    String tempStr = "";
                    // Descriptions of all replies are joined with no separator; an empty reply
                    // list gives an empty preview.
                    for (Content.Reply replyItem : reply.replys) {
                        tempStr += replyItem.getReplyDescription();
                    }
                    content = tempStr;
                }
                break;
            case TYPE_PARTY_FEE:
                PartyFee fee = GsonUtils.fromJson(content, PartyFee.class);
                if (fee != null) {
                    String msgContent = fee.content;
                    if (fee.content != null) {
                        msgContent = fee.content.trim();
                    }
                    if (TextUtils.isEmpty(msgContent)) {
                        content = "[链接]" + fee.title;
                    } else {
                        content = "[链接]" + msgContent;
                    }
                }
                break;
            case TYPE_SHARE_UNION:
                ShareModel.QuanziShareModel unionModel = GsonUtils.fromJson(content,
                        ShareModel.QuanziShareModel.class);
                if (unionModel == null) {
                    content = "";
                } else {
                    content = "[链接]" + unionModel.title;
                }
                break;
            default:
                // Of the declared types only TYPE_DIVIDER reaches this branch, along with any code
                // not declared above.
                content = "[不识别的消息]";
                break;
        }
        return content;
    }

    public static class InviteNoticeInfo {
        /**
         * 相应的文字
         */
        public String text;

        /**
         * 状态 0：未处理 1：已同意 2：已拒绝
         */
        public int status;
    }

    public static class EmotionInfo {
        public int w;
        public int h;
        /**
         * Read by the preview, which shows the part after the first underscore.
         */
        public String des;

        public EmotionInfo(int wIndex, int hIndex) {
            w = wIndex;
            h = hIndex;
        }

        public EmotionInfo(int wIndex, int hIndex, String content) {
            this(wIndex, hIndex);
            des = content;
        }
    }

    public static class CommonFileInfo {

        /**
         * Kept as a string; the preview reads only name.
         */
        public String length;
        public String name;
    }

    public static class SignRankMsgInfo {

        public String createDate;
        public String userid;
        /**
         * 头像
         */
        public String txpic;
        /**
         * 真实姓名
         */
        public String name;
        /**
         * 签到排名
         */
        public int ranking;
        /**
         * 签到地址
         */
        public String address;
    }

    public static class SignQuanStatInfo {

        public String createDate;
        public List<QuanSign> content;

        public String groupid;
        public int grouptype;
        public int messagetype;
        public String notifycontent;

    }

    public static class QuanSign {

        public int id;
        public String name;
        public int signNum;
        public int total;

    }

    public static class LocationInfo implements Serializable {

        // 纬度坐标
        public double lat;
        // 经度坐标
        public double lon;
        // 大致地址
        public String address;
        public String province;
        public String city;
        public String country;

        public String oriAddress; // 原始地址
        public String oriAddressDes; // 原始地址的具体描述信息
        // 修正地址
        public String ajustAddress;
        // 修正地址的具体描述信息
        public String ajustAddressDes;

        // 精确度
        public float accuracy;

        public int type;

        public LocationInfo(double latIndex, double lonIndex) {
            lat = latIndex;
            lon = lonIndex;
        }

        public void setAccuracy(float a) {
            accuracy = a;
        }
    }

    public static class ImageInfo {

        /**
         * 接口返回的数据
         */
        public int w; // 缩略图大小
        public int h;
        public int width; // 原图大小
        public int height;

        public ImageInfo(int thumbw, int thumbh, int oriWidth, int oriHeight) {
            w = thumbw;
            h = thumbh;
            width = oriWidth;
            height = oriHeight;
        }

        /**
         * Leaves width and height at 0.
         */
        public ImageInfo(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public ImageInfo() {
        }
    }

    public static class VideoInfo {

        public int w;
        public int h;

        public long duration;

        public long size;
        /**
         * 自身业务逻辑需要
         */

        public String coverThumnail;// 封面缩略图，字段不存在于json中，需要自己填充

        public VideoInfo(int w, int h, long duration, long size) {
            super();
            this.w = w;
            this.h = h;
            this.duration = duration;
            this.size = size;
        }

        public VideoInfo() {
            super();
        }
    }

    public static class FileInfo {

        /**
         * 接口返回的数据
         */
        public long total;
        public long current;
        /**
         * 自身业务逻辑需要
         */
        public int state = STATE_NEW;
        public static final int STATE_NEW = 0;
        public static final int STATE_UPORDOWN = 1;// 包括上传和下载中间的所有状态
        public static final int STATE_SUCCESS = 2;
        public static final int STATE_FAIL = 3;
        public static final int STATE_FINISH = 4;

        public FileInfo(long total, long current, int state) {
            super();
            this.total = total;
            this.current = current;
            this.state = state;
        }
    }

    // 对象拷贝
    public Chat copy() {
        Chat chat = new Chat();
        chat.createms = createms;
        chat.nativeGroupId = nativeGroupId;
        chat.id = id;
        chat.chatid = chatid;
        chat.sendTime = sendTime;
        chat.contenttype = contenttype;
        chat.userid = userid;
        chat.username = username;
        chat.txpic = txpic;
        chat.groupId = groupId;
        chat.fileurl = fileurl;
        chat.content = content;
        chat.createdate = createdate;
        chat.freshState = freshState;
        chat.sendState = sendState;
        chat.remark = remark;
        chat.isoriginal = isoriginal;
        chat.jobstatus = jobstatus;
        chat.localFileUrl = localFileUrl;

        chat.txtExt = txtExt;
        return chat;
    }

    @SuppressWarnings("deprecation")
    public static QuanZiChatMessage convertToQuanZiChatMessage(Chat c, long preGroupId) {
        QuanZiChatMessage qzcm = new QuanZiChatMessage();

        qzcm.setId(c.id);
        qzcm.setChatid(c.chatid);
        qzcm.setGroupId(preGroupId);
        qzcm.setContent(c.content);
        qzcm.setOwnerId(MyApplication.getApplication().getUserIdLong());

        // 创建时间
        if (c.createms > 0) {
            String str = DateUtil.dateToString(c.createms);
            qzcm.setCreatedate(str);
        } else {
            qzcm.setCreatedate(c.createdate);
        }

        qzcm.setUserid(c.userid);
        qzcm.setUsername(c.username);
        qzcm.setTxpic(c.txpic);

        qzcm.setSendTimillis(c.sendTime);

        qzcm.setType(c.contenttype);
        qzcm.setFileurl(c.fileurl);
        qzcm.setFreshState(c.freshState);
        qzcm.setSendState(c.sendState);
        qzcm.setRemark(c.remark);
        qzcm.setOriginal(c.isoriginal);
        qzcm.setJobstatus(c.jobstatus);
        qzcm.setLocalFileUrl(c.localFileUrl);
        return qzcm;
    }

    /**
     * Reverses convertToQuanZiChatMessage and also restores nativeGroupId; createms stays 0, so
     * converting back later reuses the stored createdate string.
     */
    public static Chat convertByQuanZiChatMessage(QuanZiChatMessage message) {
        Chat c = new Chat();
        c.id = message.getId();
        c.nativeGroupId = message.getNativeGroupId();
        c.chatid = message.getChatid();
        c.contenttype = message.getType();
        c.userid = message.getUserid();
        c.username = message.getUsername();
        c.txpic = message.getTxpic();
        c.groupId = message.getGroupId();
        c.fileurl = message.getFileurl();
        c.content = message.getContent();
        c.createdate = message.getCreatedate();
        c.freshState = message.getFreshState();
        c.sendState = message.getSendState();
        c.remark = message.getRemark();
        c.isoriginal = message.isOriginal();
        c.jobstatus = message.getJobstatus();
        c.sendTime = message.getSendTimillis();
        c.localFileUrl = message.getLocalFileUrl();
        return c;
    }

    /**
     * Builds a partial Chat from the group's last-message columns. id stays 0, so equals matches
     * it to another Chat only through a non-zero chatid, and fields without a column keep their
     * defaults.
     */
    public static Chat extractByQuanZiGroup(QuanZiGroup quanZiGroup) {
        Chat c = new Chat();
        c.chatid = quanZiGroup.getLastChatid();
        c.groupId = quanZiGroup.getGroupId();
        c.content = quanZiGroup.getLastMessageContent();

        c.fileurl = quanZiGroup.getLastFileUrl();

        c.createdate = quanZiGroup.getLastMessageDate();
        c.userid = quanZiGroup.getLastUserId();
        c.username = quanZiGroup.getLastUserName();
        c.txpic = quanZiGroup.getLastUserPic();
        c.contenttype = quanZiGroup.getLastMessageType();
        return c;
    }
}
