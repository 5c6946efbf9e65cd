/*
 * Builds, classifies and stores chat messages for the group chat screen. Two parsers walk a
 * selected message list and report whether the blocked types in it are all of one kind, along with
 * a matching notice text for collecting or forwarding. The send helpers stamp a new Chat with the
 * current user's id, name, avatar and time before it goes out. The notice helpers build sendState
 * 6, contenttype 7 messages, convert them to QuanZiChatMessage rows and save them, and one path
 * also refreshes the group's last message and the list. updateGroupInfoToDb creates or updates the
 * local group row from server data.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.Date;
import java.util.List;

/**
 * @描述：处理聊天界面部分逻辑细节
 */
public class ChatHelper {

    /**
     * Result of a parse. isMixed is true when the selection holds more than one blocked kind, or a
     * type the parser does not list. noticeStr is the text to show.
     */
    static class ChatListType{
        public boolean isMixed; // 是否是各种类型的混合
        public String noticeStr; // 显示的提示文字
        public int singleType;
    }

    /**
     * Tags for the blocked kind seen so far in the parsers. A parse holds at most one of them in
     * flag and compares them by equality, not as bit masks.
     */
    public static int TYPE_MORE_INFO = 1;
    public static int TYPE_MORE_ACTIVITY = 2;
    public static int TYPE_MORE_VOICE = 4;
    public static int TYPE_MORE_SIGN = 8;
    public static int TYPE_MORE_LOCATION = 16;
    public static int TYPE_MORE_NOTICE = 32;
    public static int TYPE_MORE_EMOTION = 64;
    public static int TYPE_MORE_SHARE = 128;

    /**
     * 解析可收藏流程类
     * @param chatList
     */
    static ChatListType parseCollectChatListType(List<Chat> chatList){
        ChatListType ret = new ChatListType();
        // A flag of 0 means no blocked type has been seen yet.
        int flag = 0;
        // The general prompt is the default, so an empty list returns isMixed false with this
        // text.
        String noticeStr =  "选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？";
        // Example: [voice, voice] keeps flag at TYPE_MORE_VOICE and ends with the voice-only
        // notice. For [voice, sign], flag is set to voice, then sign finds a different flag, sets
        // isMixed, and the loop stops with the general prompt.
        for (Chat chat : chatList) {
            switch (chat.contenttype){
                case Chat.TYPE_VOICE:
                    if(flag == 0 || flag == TYPE_MORE_VOICE){
                        flag = TYPE_MORE_VOICE;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "语音消息不能收藏";
                    break;
                case Chat.TYPE_SIGN:
                    if(flag == 0 || flag == TYPE_MORE_SIGN){
                        flag = TYPE_MORE_SIGN;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "签到消息不能收藏";
                    break;
                case Chat.TYPE_LOCATION:
                    if(flag == 0 || flag == TYPE_MORE_LOCATION){
                        flag = TYPE_MORE_LOCATION;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "位置消息不能收藏";
                    break;
                case Chat.TYPE_NOTICE:
                // Notice and help-info messages share one tag, so a selection of both is not mixed
                // and gets the notice-type text.
                case Chat.TYPE_HELP_INFO:
                    if(flag == 0 || flag == TYPE_MORE_NOTICE){
                        flag = TYPE_MORE_NOTICE;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "通知类消息不能收藏";
                    break;
                // Share, topic, article, knowledge and webpage all map to TYPE_MORE_SHARE. A list
                // made only of these is not mixed, and noticeStr ends as the text of the last one
                // met.
                case Chat.TYPE_SHARE:
                case Chat.TYPE_SHARE_TOPIC:
                    if(flag == 0 || flag == TYPE_MORE_SHARE){
                        flag = TYPE_MORE_SHARE;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "资讯/活动消息不能收藏";
                    break;
                case Chat.TYPE_EMOTION:
                    if(flag == 0 || flag == TYPE_MORE_EMOTION){
                        flag = TYPE_MORE_EMOTION;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "表情消息不能收藏";
                    break;

                    case Chat.TYPE_SHARE_ARTICLE:
                        if(flag == 0 || flag == TYPE_MORE_SHARE){
                            flag = TYPE_MORE_SHARE;
                        }else{
                            ret.isMixed = true;
                        }
                        noticeStr = "文章消息不能收藏";
                        break;

                    case Chat.TYPE_SHARE_KNOWLEDGE:
                    case Chat.TYPE_SHARE_WEBPAGE:
                        if(flag == 0 || flag == TYPE_MORE_SHARE){
                            flag = TYPE_MORE_SHARE;
                        }else{
                            ret.isMixed = true;
                        }
                        noticeStr = "不能收藏";
                    break;
                // Any unlisted content type, such as plain text, counts as mixed at once.
                default:
                    ret.isMixed = true;
                    break;
            }
            // Once mixed, the specific text is replaced by the general prompt and the rest of the
            // list is skipped, so isMixed never returns to false.
            if(ret.isMixed){
                noticeStr = "选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？";
                break;
            }
        }
        ret.noticeStr = noticeStr;
        return ret;
    }

    /**
     * Uses the same scheme as parseCollectChatListType, with only voice, sign and notice as
     * blocked kinds. A list of one blocked kind gets its specific text; any other type makes it
     * mixed with the general forward prompt.
     */
    static ChatListType parseRedirectChatListType(List<Chat> chatList){
        ChatListType ret = new ChatListType();
        int flag = 0;
        String noticeStr =  "选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？";
        for (Chat chat : chatList) {
            switch (chat.contenttype){
                case Chat.TYPE_VOICE:
                    if(flag == 0 || flag == TYPE_MORE_VOICE){
                        flag = TYPE_MORE_VOICE;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "语音消息不能转发";
                    break;
                case Chat.TYPE_SIGN:
                    if(flag == 0 || flag == TYPE_MORE_SIGN){
                        flag = TYPE_MORE_SIGN;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "签到消息不能转发";
                    break;
                case Chat.TYPE_NOTICE:
                    if(flag == 0 || flag == TYPE_MORE_NOTICE){
                        flag = TYPE_MORE_NOTICE;
                    }else{
                        ret.isMixed = true;
                    }
                    noticeStr = "通知类消息不能转发";
                    break;
                default:
                    ret.isMixed = true;
                    break;
            }
            if(ret.isMixed){
                noticeStr = "选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？";
                break;
            }
        }
        ret.noticeStr = noticeStr;
        return ret;
    }

    /**
     * True only for the current user's own message whose sendState is neither 2 nor 6; messages
     * from others are never counted as failed. The user id string is parsed with Long.parseLong on
     * each call, which throws NumberFormatException if it is not numeric.
     */
    public static boolean isSendFailedChat(Chat c) {
        return !(c.sendState == 2 || c.sendState == 6 || c.userid != Long.parseLong(MyApplication.getApplication().getUserId_2())
        );
    }

    /**
     * Overwrites the sender fields on an existing Chat. sendState is reset to 0, which
     * isReceivedOrSendSuccessMsg treats as not yet sent for the user's own message.
     */
    public static void setSendChatWithCurrentUserInfo(Chat chat, QuanZiGroup targetQuanziGroup) {
        chat.userid = MyApplication.getApplication().getUserIdLong();
        chat.username = MyApplication.getApplication().getUserInfo().getName();
        // A TYPE_FILE_HELP group uses a fixed avatar path instead of the user's own picture.
        if (targetQuanziGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) { //系统号
            chat.txpic = "user/app.png";
        } else {
            chat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
        }
        // The timestamp has millisecond precision and the same pattern as the fallback in
        // saveNoticeChatToDb.
        chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        chat.sendState = 0;
        chat.jobstatus = MyApplication.getApplication().getUserInfo().jobstatus;
    }

    /**
     * Sender fields are stamped first, then group and payload. filePath goes into both fileurl and
     * localFileUrl.
     */
    public static Chat makeNewSendChat(int type, String content, String filePath, String remark, QuanZiGroup targetQuanziGroup) {
        Chat tmpChat = new Chat();
        ChatHelper.setSendChatWithCurrentUserInfo(tmpChat,targetQuanziGroup);
        tmpChat.groupId = targetQuanziGroup.getGroupId();
        tmpChat.contenttype = type;
        tmpChat.content = content;
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        tmpChat.remark = remark;
        // For content type 4, the caller's remark is discarded and replaced by the JSON of a
        // Chat.FileInfo built from fixed values.
        if (type == 4) {
            tmpChat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, 2L, 1));
        }
        return tmpChat;
    }

    // 通知类消息（本地插入数据库的通知类消息都不填 chatid）
    public static Chat makeNoticeChat(String content, String createdate, String groupId) {
        // sendState 6 with contenttype 7 marks a notice. chatid stays at its default.
        Chat chat = new Chat();
        chat.sendState = 6;
        chat.content = content;
        chat.createdate = createdate;
        chat.contenttype = 7;
        // Long.parseLong throws NumberFormatException when groupId is not a numeric string.
        chat.groupId = Long.parseLong(groupId);
        return chat;
    }

    // 直接插入通知消息并更新界面显示
    public static void insertAndRefreshNewNoticeChat(String content,String createdate, long groupid, int noticetype) {
        // Passes chatid 0 for notices that have no server id.
        insertAndRefreshNewNoticeChat(0L, content,createdate, groupid, noticetype);
    }

    /**
     * The row must be saved first, because its new database id is what
     * QuanziListHelper.refreshNewNotice receives.
     */
    public static void insertAndRefreshNewNoticeChat(long chatid, String content, String createdate, long groupid, int noticetype) {
        QuanZiChatMessage chatMessage = insertNewNoticeChat(chatid, content,createdate, groupid, noticetype);
        QuanziListHelper.refreshNewNotice(groupid, chatMessage.getId(), noticetype);
    }

    public static QuanZiChatMessage insertNewNoticeChat(long chatid, String content, String createdate, long groupid, int noticetype) {
        // groupId is not set on this Chat; the group is passed to convertToQuanZiChatMessage
        // instead.
        Chat chat = new Chat();
        chat.sendState = 6;
        chat.content = content;
        chat.createdate = createdate;
        chat.contenttype = 7;
        chat.chatid = chatid;

        QuanZiChatMessage chatMessage = Chat.convertToQuanZiChatMessage(chat,groupid);
        chatMessage.save();
        //更新数据库圈子LastMsg
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupid);
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        return chatMessage;
    }

    // 获取到群组信息后，更新到数据库
    public static QuanZiGroup updateGroupInfoToDb(String groupId, int groupType, String companyId, String joinDate,
                                                  String groupName, int groupCount, String[] groupImgs, List<String> addMembers,boolean isLuckyDraw) {
        // Only when no local group exists is a new row created with the current user as owner,
        // plus join date, type and company. For an existing group those fields stay as they were,
        // while name, count, lucky-draw flag, pictures and members are written on both paths.
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (quanZiGroup == null) {
            quanZiGroup = new QuanZiGroup(Long.parseLong(groupId));
            quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
            quanZiGroup.setJoinDate(joinDate);
            quanZiGroup.setType(groupType);
            // An empty or "0" companyId leaves the company unset.
            if (!TextUtils.isEmpty(companyId) && !companyId.equals("0")) {
                quanZiGroup.setCompanyId(companyId);
            }
        }
        quanZiGroup.setLuckyDraw(isLuckyDraw);
        quanZiGroup.setCreateName(groupName);
        quanZiGroup.setGroupCount(groupCount);
        // Joins URLs with '#', then drops the leading one: {"a","b"} gives "#a#b" and then "a#b".
        // An empty array leaves the buffer empty, and an empty string is stored.
        StringBuffer picsBuilder = new StringBuffer();
        for (String url : groupImgs) {
            picsBuilder.append("#").append(url);
        }
        quanZiGroup.setUsersPic(picsBuilder.length() > 0 ? picsBuilder.substring("#".length()) : "");
        // Members are added before saveOrUpdate, so the single save persists them together with
        // the other fields.
        quanZiGroup.addQuanziGroupMemberByNameList(addMembers);
        quanZiGroup.saveOrUpdate();

        return quanZiGroup;
    }

    /**
     * Stores a pushed notice as a sendState 6, contenttype 7 row that keeps the server chatid and
     * createms. Unlike insertNewNoticeChat, it does not update the group's last message or refresh
     * the list.
     */
    public static QuanZiChatMessage saveNoticeChatToDb(PushBean message) {
        Chat chat = new Chat();
        chat.groupId = message.groupid;
        chat.sendState = 6;
        chat.createdate = message.createdate;
        chat.createms = message.createms;
        chat.chatid = message.chatid;
        chat.username = message.username;
        // When the push carries no createdate, the current time is used in the same format.
        if(TextUtils.isEmpty(chat.createdate)){
            chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        }
        chat.content = message.noticemsg;
        chat.contenttype = 7;

        QuanZiChatMessage chatMessage = Chat.convertToQuanZiChatMessage(chat,message.groupid);
        chatMessage.save();
        return chatMessage;
    }
}
