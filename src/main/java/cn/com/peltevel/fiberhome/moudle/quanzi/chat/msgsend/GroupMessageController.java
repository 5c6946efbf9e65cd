/*
 * Holds one group, the sending user and a listener for send events, and turns message data into
 * Chat objects stored in the local database. buildMsg fills a new Chat from the user and group
 * with send state 0. saveMessage inserts that Chat, copies the generated row id back into it and
 * records it as the group's latest message. So saveMessage must run before anything that relies on
 * chat.id.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import android.support.annotation.NonNull;

import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatManager;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.Date;

/**
 * 群组消息收发控制器
 */
public class GroupMessageController {

    /**
     * Fixed for the controller's lifetime; every built message takes this group's id.
     */
    private final QuanZiGroup quanZiGroup;
    private UserInfo userInfo;
    private GroupMessageSendListener groupMessageSendListener;

    public GroupMessageController(@NonNull QuanZiGroup quanZiGroup, UserInfo userInfo, GroupMessageSendListener groupMessageSendListener) {
        this.quanZiGroup = quanZiGroup;
        this.userInfo = userInfo;
        this.groupMessageSendListener = groupMessageSendListener;
    }

    /**
     * Replaces the listener given to the constructor; a null value is stored as well.
     */
    public void setGroupMessageSendListener(GroupMessageSendListener groupMessageSendListener) {
        this.groupMessageSendListener = groupMessageSendListener;
    }

    /**
     * 文本消息
     *
     * @param text 消息文本
     */
    public final void sendText(String text) {

    }

    /**
     * 签到消息
     *
     * @param locationInfo 位置信息
     */
    public final void sendSign(Chat.LocationInfo locationInfo) {

    }

    /**
     * 位置消息
     *
     * @param locationInfo 位置信息
     */
    public final void sendLocation(Chat.LocationInfo locationInfo) {

    }

    public final void sendVocation() {

    }

    /**
     * 行程消息
     */
    public final void sendTrip() {

    }

    /**
     * 语音消息
     *
     * @param path     语音存储路径
     * @param duration 语音播放时间长度
     */
    public final void sendVoice(String path, int duration) {

    }

    public final void sendImage(LocalMedia imageInfo) {

    }

    public final void sendVideo(LocalMedia videoInfo) {

    }

    public final void sendEmotion(Chat.EmotionInfo emotionInfo) {

    }

    public final void sendFile(Chat.CommonFileInfo fileInfo) {

    }

    public final void resend(Chat chat) {

    }

    public final void release() {

    }

    private void send(Chat chat) {

    }

    /**
     * 构建消息对象
     *
     * @param type     消息类型
     * @param content  消息内容
     * @param filePath 文件路径
     * @param remark   备注信息
     * @return 消息对象
     */
    private final Chat buildMsg(int type, String content, String filePath, String remark) {
        Chat tmpChat = new Chat();
        // userInfo.id must be a numeric string; otherwise Long.parseLong throws
        // NumberFormatException.
        tmpChat.userid = Long.parseLong(userInfo.id);
        // The display name comes from ChatManager's current user, not from userInfo.
        tmpChat.username = ChatManager.manager().getUserInfo().getName();
        // 群组类型为7时使用应用头像
        if (quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) {
            tmpChat.txpic = "user/app.png";
        } else {
            tmpChat.txpic = userInfo.getTxpic();
        }
        // A local time string with milliseconds; after a successful send, FileUpload replaces it
        // with the server's time.
        tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        tmpChat.groupId = quanZiGroup.getGroupId();
        tmpChat.contenttype = type;
        tmpChat.content = content;
        // Both fields start as the same local path; FileUpload later overwrites fileurl with the
        // server URL.
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        tmpChat.jobstatus = userInfo.jobstatus;
        // State 0 means not yet sent; FileUpload sets 2 on success and 3 on failure.
        tmpChat.sendState = 0;
        // 备注信息
        tmpChat.remark = remark;
        // 消息类型为短视频时，初始化上传进度信息
        if ((type == 4)) {
            // For type 4 the given remark is discarded and replaced with FileInfo(100, 2, 1), i.e.
            // 2 of 100 stored as in progress.
            tmpChat.remark = GsonUtils.toJson(new Chat.FileInfo(100, 2, 1));// 短视频初始化时，分别代表：文件总大小，文件已上传大小，存储上传进度
        }

        return tmpChat;
    }

    /**
     * 入库、更新群组最后一条消息信息
     *
     * @param chat
     */
    private void saveMessage(Chat chat) {
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        // save must come first, because it assigns the row id that is copied into chat.id and
        // later passed as dbChatId in status callbacks.
        m.save();
        //保存数据库Id
        chat.id = m.getId();
        // 更新最后一条消息
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
    }
}
