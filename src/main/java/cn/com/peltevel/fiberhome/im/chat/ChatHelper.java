/*
 * Builds and stores chat records for the group-chat screen, and screens a selection of messages
 * before it is collected or forwarded. parseCollectChatListType and parseRedirectChatListType walk
 * a list of EMMessage objects, mapped to local type codes by EaseMsgHelper, and return a
 * ChatListType that says whether the selection mixes kinds and which notice text to show. The make
 * and insert methods fill Chat objects from the signed-in user held by MyApplication or from push
 * data, convert them to QuanZiChatMessage rows and save them. The notice path then also updates
 * the group's last message and the group list. updateGroupInfoToDb loads or creates a QuanZiGroup
 * and writes its display fields back.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMMessage;

import java.util.Date;
import java.util.List;

public class ChatHelper {
    /**
     * Flags name the one message category seen so far while a selection is parsed; the parse
     * methods compare flag to them only by equality, never with bit tests.
     */
    public static int TYPE_MORE_INFO = 0x0001;
    public static int TYPE_MORE_ACTIVITY = 0x0002;
    public static int TYPE_MORE_VOICE = 0x0004;
    public static int TYPE_MORE_SIGN = 0x0008;
    public static int TYPE_MORE_LOCATION = 0x0010;
    public static int TYPE_MORE_NOTICE = 0x0020;
    public static int TYPE_MORE_EMOTION = 0x0040;
    public static int TYPE_MORE_SHARE = 0x0080;
    public static int TYPE_MORE_REPLY = 0x0160;


    /**
     * Returns isMixed false with a category-specific notice when every message falls into one
     * listed category, and otherwise isMixed true with the general notice. Example: local types
     * [3, 3] leave flag at TYPE_MORE_VOICE and keep the voice notice; [3, 5] reaches the else
     * branch on the second message, sets isMixed and stops the loop.
     */
    static ChatListType parseCollectChatListType(List<EMMessage> chatList)
    {
        ChatListType ret = new ChatListType();
        int flag = 0;
        // Starts as the general notice, so an empty list returns isMixed false with this text.
        String noticeStr = "\u9009\u62e9\u7684\u6761\u76ee\u4e2d\uff0c\u8d44\u8baf/\u6d3b\u52a8/\u8868\u60c5/\u7b7e\u5230/\u4f4d\u7f6e\u6216\u5176\u4ed6\u7279\u6b8a\u6d88\u606f\u4e0d\u80fd\u6536\u85cf\u3002\u786e\u5b9a\u6536\u85cf\u5176\u4ed6\u5185\u5bb9\uff1f";
        for (EMMessage chat : chatList)
        {
            switch (EaseMsgHelper.convertMsgType2Local(chat))
            {
                case 3:
                    if (flag == 0 || flag == TYPE_MORE_VOICE)
                    {
                        flag = TYPE_MORE_VOICE;
                        noticeStr = "\u8bed\u97f3\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 5:
                    if (flag == 0 || flag == TYPE_MORE_LOCATION)
                    {
                        flag = TYPE_MORE_LOCATION;
                        noticeStr = "\u4f4d\u7f6e\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 6:
                    if (flag == 0 || flag == TYPE_MORE_SIGN)
                    {
                        flag = TYPE_MORE_SIGN;
                        noticeStr = "\u7b7e\u5230\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 7:
                case 13:
                    if (flag == 0 || flag == TYPE_MORE_NOTICE)
                    {
                        flag = TYPE_MORE_NOTICE;
                        noticeStr = "\u901a\u77e5\u7c7b\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 8:
                case 16:
                    // Types 8, 16, 17, 18 and 24 all share TYPE_MORE_SHARE, so mixing them never
                    // sets isMixed; the notice then comes from whichever of them was seen last.
                    if (flag == 0 || flag == TYPE_MORE_SHARE)
                    {
                        flag = TYPE_MORE_SHARE;
                        noticeStr = "\u8d44\u8baf/\u6d3b\u52a8\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 12:
                    if (flag == 0 || flag == TYPE_MORE_EMOTION)
                    {
                        flag = TYPE_MORE_EMOTION;
                        noticeStr = "\u8868\u60c5\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 17:
                    if (flag == 0 || flag == TYPE_MORE_SHARE)
                    {
                        flag = TYPE_MORE_SHARE;
                        noticeStr = "\u6587\u7ae0\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 18:
                case 24:
                    if (flag == 0 || flag == TYPE_MORE_SHARE)
                    {
                        flag = TYPE_MORE_SHARE;
                        noticeStr = "\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 25:
                    if (flag == 0 || flag == TYPE_MORE_REPLY)
                    {
                        flag = TYPE_MORE_REPLY;
                        noticeStr = "\u4e00\u5bf9\u4e00\u56de\u590d\u6d88\u606f\u4e0d\u80fd\u6536\u85cf";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                // Any local type not listed above marks the selection as mixed, even when it is
                // the first message.
                default:
                    ret.isMixed = true;
                    break;
            }
            // Stopping here keeps the general notice; once the selection is mixed, later messages
            // cannot change the result.
            if (ret.isMixed)
            {
                noticeStr = "\u9009\u62e9\u7684\u6761\u76ee\u4e2d\uff0c\u8d44\u8baf/\u6d3b\u52a8/\u8868\u60c5/\u7b7e\u5230/\u4f4d\u7f6e\u6216\u5176\u4ed6\u7279\u6b8a\u6d88\u606f\u4e0d\u80fd\u6536\u85cf\u3002\u786e\u5b9a\u6536\u85cf\u5176\u4ed6\u5185\u5bb9\uff1f";
                break;
            }
        }
        ret.noticeStr = noticeStr;
        // Logs the whole result as JSON under the tag "ret" at error level on every call.
        Log.e("ret", GsonUtils.toJson(ret));
        return ret;
    }

    /**
     * Same scheme as parseCollectChatListType, but only local types 3, 6 and 7 count as single
     * categories here; type 13, which collect groups with 7, falls to default and marks the
     * selection mixed.
     */
    static ChatListType parseRedirectChatListType(List<EMMessage> chatList)
    {
        ChatListType ret = new ChatListType();
        int flag = 0;
        String noticeStr = "\u9009\u62e9\u7684\u6761\u76ee\u4e2d\uff0c\u8bed\u97f3/\u7b7e\u5230/\u901a\u77e5\u7c7b\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u3002\u786e\u5b9a\u8f6c\u53d1\u5176\u4ed6\u5185\u5bb9\uff1f";
        for (EMMessage chat : chatList)
        {
            switch (EaseMsgHelper.convertMsgType2Local(chat))
            {
                case 3:
                    if (flag == 0 || flag == TYPE_MORE_VOICE)
                    {
                        flag = TYPE_MORE_VOICE;
                        noticeStr = "\u8bed\u97f3\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 6:
                    if (flag == 0 || flag == TYPE_MORE_SIGN)
                    {
                        flag = TYPE_MORE_SIGN;
                        noticeStr = "\u7b7e\u5230\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                case 7:
                    if (flag == 0 || flag == TYPE_MORE_NOTICE)
                    {
                        flag = TYPE_MORE_NOTICE;
                        noticeStr = "\u901a\u77e5\u7c7b\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1";
                    }
                    else
                    {
                        ret.isMixed = true;
                    }
                    break;
                default:
                    ret.isMixed = true;
                    break;
            }
            if (ret.isMixed)
            {
                noticeStr = "\u9009\u62e9\u7684\u6761\u76ee\u4e2d\uff0c\u8bed\u97f3/\u7b7e\u5230/\u901a\u77e5\u7c7b\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u3002\u786e\u5b9a\u8f6c\u53d1\u5176\u4ed6\u5185\u5bb9\uff1f";
                break;
            }
        }
        ret.noticeStr = noticeStr;
        return ret;
    }


    /**
     * Returns true only when sendState is neither 2 nor 6 and the chat's userid equals the current
     * user's id parsed from getUserId_2, so chats from other users and notices (sendState 6) give
     * false. Example: an own chat with sendState 0 gives true, and with sendState 2 gives false. A
     * non-numeric id from getUserId_2 throws NumberFormatException.
     */
    public static boolean isSendFailedChat(Chat c) {
        return !(c.sendState == 2 ||
                c.sendState == 6 ||
                c.userid != Long.parseLong(MyApplication.getApplication().getUserId_2()));
    }


    /**
     * Stamps a chat about to be sent with the signed-in user's id, name, avatar and job status and
     * the current time to milliseconds. It also sets sendState 0, for which isSendFailedChat
     * returns true.
     */
    public static void setSendChatWithCurrentUserInfo(Chat chat, QuanZiGroup targetQuanziGroup) {
        chat.userid = MyApplication.getApplication().getUserIdLong();
        chat.username = MyApplication.getApplication().getUserInfo().getName();
        //类型 7 的圈子使用应用头像
        if (targetQuanziGroup.getType() == QuanZiGroup.TYPE_FILE_HELP)
            chat.txpic = "user/app.png";
        else
            chat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();

        chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        chat.sendState = 0;
        chat.jobstatus = MyApplication.getApplication().getUserInfo().jobstatus;

    }


    /**
     * Builds an unsent chat for the target group; filePath fills both fileurl and localFileUrl.
     */
    public static Chat makeNewSendChat(int type, String content, String filePath, String remark, QuanZiGroup targetQuanziGroup) {
        Chat tmpChat = new Chat();
        setSendChatWithCurrentUserInfo(tmpChat, targetQuanziGroup);
        tmpChat.groupId = targetQuanziGroup.getGroupId();
        tmpChat.contenttype = type;
        tmpChat.content = content;
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        tmpChat.remark = remark;

        // For type 4 the caller's remark is replaced by a serialized Chat.FileInfo built from
        // fixed values.
        if (type == 4) {
            tmpChat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, 2L, 1));
        }

        return tmpChat;
    }



     /**
      * Builds a notice chat in memory only, with sendState 6 and contenttype 7 like the stored
      * notices; groupId must parse as a long or NumberFormatException is thrown.
      */
     public static Chat makeNoticeChat(String content, String createdate, String groupId){
         Chat chat = new Chat();
         chat.sendState = 6;
         chat.content = content;
         chat.createdate = createdate;
         chat.contenttype = 7;
         chat.groupId = Long.parseLong(groupId);
          return chat;
     }


    /**
     * Delegates with chatid 0.
     */
    public static void insertAndRefreshNewNoticeChat(String content , String createdate, long groupid,int noticetype){
        insertAndRefreshNewNoticeChat(0, content , createdate,groupid, noticetype);
    }

    public static void insertAndRefreshNewNoticeChat(long chatid, String content , String createdate, long groupid,int noticetype){
        QuanZiChatMessage m = insertNewNoticeChat(chatid,content,createdate,groupid,noticetype);
        // The message is saved first so that its id can be passed to the group list with the
        // notice type.
        QuanziListHelper.refreshNewNotice(groupid , m.getId(), noticetype);
    }


    /**
     * Saves a notice as a QuanZiChatMessage for groupid, then records the chat as that group's
     * last message; the group id goes to the converter rather than onto the Chat.
     */
    public static   QuanZiChatMessage  insertNewNoticeChat(long chatid, String content , String createdate, long groupid,int noticetype){
        Chat chat = new Chat();
        chat.sendState = 6;
        chat.content = content;
        chat.createdate = createdate;
        chat.contenttype = 7;
        chat.chatid= chatid;
        QuanZiChatMessage m =Chat.convertToQuanZiChatMessage(chat,groupid ) ;
        m.save();
        //更新圈子的最后一条消息
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupid);
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        return m;
    }


    /**
     * Upserts a group. An existing row keeps its owner, join date, type and company, while the
     * name, count, lucky-draw flag, avatar list and added members are written on every call before
     * saveOrUpdate.
     */
    public static  QuanZiGroup updateGroupInfoToDb( String groupId
            ,  int groupType
            ,String companyId
            , String joinDate
            ,  String groupName
            , int groupCount
            , String[] groupImgs
            , List<String> addMembers
            , boolean isLuckyDraw
    )
    {
        // groupId must parse as a long, or NumberFormatException is thrown before anything is
        // saved.
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup( Long.parseLong(groupId) );
        if(quanZiGroup==null){
            quanZiGroup = new QuanZiGroup(Long.parseLong(groupId));
            // A newly created group records the current user as owner.
            quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
            quanZiGroup.setJoinDate(joinDate);
            quanZiGroup.setType(groupType);
            // An empty company id or "0" leaves the company unset.
            if(!TextUtils.isEmpty(companyId) && !companyId.equals("0"))
                quanZiGroup.setCompanyId(companyId);
        }


        quanZiGroup.setLuckyDraw(isLuckyDraw);

        quanZiGroup.setCreateName(groupName);
        quanZiGroup.setGroupCount(groupCount);

        // Joins the image urls with '#': ["a", "b"] gives "#a#b", which the substring below trims
        // to "a#b"; an empty array gives "". groupImgs must not be null.
        StringBuffer  s = new StringBuffer();
        for(String url  : groupImgs){
            s.append("#").append(url);
        }

        //去掉开头的 "#"
        quanZiGroup.setUsersPic(s.length() > 0 ? s.substring("#".length()) : "");

        quanZiGroup.addQuanziGroupMemberByNameList(addMembers);

        quanZiGroup.saveOrUpdate();
        return quanZiGroup;
    }


    /**
     * Stores a pushed notice as a message with contenttype 7 and sendState 6. Unlike
     * insertNewNoticeChat, it only saves the message and leaves the group's last-message info and
     * the group list alone.
     */
    public static QuanZiChatMessage saveNoticeChatToDb(PushBean message){
        Chat chat = new Chat();
        chat.groupId = message.groupid;
        chat.sendState = 6;
        chat.createdate = message.createdate;
        chat.createms = message.createms;

        chat.chatid= message.chatid;
        chat.username = message.username;

        // A push without a createdate gets the current local time, in the same format used for
        // sent chats.
        if (TextUtils.isEmpty(chat.createdate)) {
            chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        }
        chat.content = message.noticemsg;
        chat.contenttype = 7;

        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, message.groupid);
        m.save();
        return m;
    }




    /**
     * Result of the two parse methods: isMixed is true when the selection spans several
     * categories, and noticeStr holds the text to show.
     */
    static class  ChatListType
    {
        public boolean isMixed;
        public String noticeStr;
        public int singleType;
    }


}
