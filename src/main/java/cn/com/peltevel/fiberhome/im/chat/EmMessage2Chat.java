/*
 * Turns Hyphenate SDK messages into the app's Chat records and favorite types using stateless
 * static methods. convertIMMessage takes the local type from EaseMsgHelper, fills in the sender
 * from EmUserHelper and the time fields, then decodes the message's JSON custom content by type
 * into Chat's own info JSON and file paths. convertMsgExtension does the same decoding from just a
 * type and a content string. convertEmMsgTypeToFavoriteType maps local types to favorite types.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmMessage2Chat {

    /**
     * 将环信消息类型转换成收藏消息类型
     */
    public static int convertEmMsgTypeToFavoriteType(EMMessage message) {
        // Any local type not listed stays -1. Local types 1 and 10 both map to 3.
        int favType = -1;
        int type = EaseMsgHelper.convertMsgType2Local(message);
        switch (type) {
            case 1:
                favType = 3;
                break;
            case 2:
                favType = 8;
                break;
            case 3:
                favType = 4;
                break;
            case 4:
                favType = 7;
                break;
            case 9:
                favType = 11;
                break;
            case 10:
                favType = 3;
                break;
            case 11:
                favType = 10;
                break;
            case 14:
                favType = 9;
                break;
            case 17:
                favType = 15;
                break;
        }
        return favType;
    }


    public static Chat convertIMMessage(EMMessage message) {
        Chat chat = new Chat();
        // The message id and sender id are parsed as longs, so a non-numeric id throws
        // NumberFormatException. id and chatid get the same value.
        chat.id = Long.parseLong(message.getMsgId());
        chat.chatid = Long.parseLong(message.getMsgId());
        chat.contenttype = EaseMsgHelper.convertMsgType2Local(message);
        chat.userid = Long.parseLong(message.getFrom());
        // The returned user is used directly, so the sender must be known to EmUserHelper.
        EmUser user = EmUserHelper.getInstance().getUserById(message.getFrom());
        chat.username = user.getUserName();
        chat.txpic = user.getUserPic();


        chat.createms = message.getMsgTime();
        chat.sendTime = message.getMsgTime();
        chat.sendState = 2;
        chat.jobstatus = 1;
        Date date = new Date(message.getMsgTime());
        // The pattern gives a 24-hour year-month-day hour:minute:second string in the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        chat.createdate = format.format(date);
        // Every message is expected to carry a text body; any other body makes this cast throw
        // ClassCastException.
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        String content = EaseMsgHelper.getCustomContent(message);
        // With no custom content, a link message takes its text from the body and returns at once.
        // A plain text message goes on to the switch, and every other type returns null.
        if (content == null || TextUtils.isEmpty(content)) {
            if (chat.contenttype == Chat.TYPE_TEXT_LINK) {
                chat.content = body.getMessage();
                return chat;
            }
            if (chat.contenttype != Chat.TYPE_TEXT) {
                return null;
            }
        }

        // If JSON decoding yields null, the content and file fields stay unset but chat is still
        // returned. Unlisted types return only the common fields.
        switch (chat.contenttype) {

            case Chat.TYPE_TEXT:
                chat.content = body.getMessage();
                chat.fileurl = "";
                chat.localFileUrl = "";
                chat.remark = "";
                break;
            case Chat.TYPE_PIC:
                EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(content, EaseMsgHelper.ImageInfo.class);
                if (imageInfo != null) {
                    // Only the height and width go into content; the URLs go to their own fields.
                    chat.content = GsonUtils.toJson(new Chat.ImageInfo(imageInfo.height, imageInfo.width));
                    chat.fileurl = imageInfo.remoteUrl;
                    chat.localFileUrl = imageInfo.localPath;
                }
                break;
            case Chat.TYPE_VOICE:
                EaseMsgHelper.VoiceInfo voiceInfo = GsonUtils.fromJson(content, EaseMsgHelper.VoiceInfo
                        .class);
                if (voiceInfo == null) {
                    break;
                }
                int length = voiceInfo.voiceLength;
                // The voice length is stored as a decimal string, so 12 becomes "12".
                chat.content = "" + length;
                chat.fileurl = voiceInfo.remoteUrl;
                chat.localFileUrl = voiceInfo.localPath;
                break;
            case Chat.TYPE_VIDEO:
            case Chat.TYPE_VIDEO_FILE:
                EaseMsgHelper.VideosInfo video = GsonUtils.fromJson(content, EaseMsgHelper.VideosInfo.class);
                if (video == null) {
                    break;
                }
                // Both video types share one decoding path. The VideoInfo constructor takes width
                // first, while ImageInfo takes height first.
                Chat.VideoInfo videoInfo = new Chat.VideoInfo(video.thumWidth, video.thumHeight, video.duration, video.size);
                videoInfo.coverThumnail = video.remoteThumUrl;
                chat.content = GsonUtils.toJson(videoInfo);
                chat.fileurl = video.remoteUrl;
                chat.localFileUrl = video.localPath;
                break;
            case Chat.TYPE_COMMON_FILE:
                EaseMsgHelper.FileInfo file = GsonUtils.fromJson(content, EaseMsgHelper.FileInfo.class);
                if (file == null) {
                    break;
                }
                Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
                fileInfo.name = file.name;
                fileInfo.length = file.size;
                chat.content = GsonUtils.toJson(fileInfo);
                chat.localFileUrl = file.localPath;
                chat.fileurl = file.remoteUrl;
                break;
            case Chat.TYPE_TEXT_EXT:
                chat.content = body.getMessage();
                break;
            case Chat.TYPE_SHARE_ARTICLE:

                // A shared article keeps the raw custom JSON unchanged.
                chat.content = content;
                break;
        }
        return chat;
    }

    /**
     * 将环信的消息内容转换为需要保持数据库的扩展内容
     */
    public static String convertMsgExtension(int msgType, String msgContent) {
        // Returns an empty string for unlisted types or content that does not parse. Types 2, 4/14
        // and 9 build the same JSON shapes as the image, video and common-file branches of
        // convertIMMessage.
        String msgExtension = "";
        switch (msgType) {
            case 2: {
                EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(msgContent, EaseMsgHelper.ImageInfo
                        .class);
                if (imageInfo == null) {
                    break;
                }
                Chat.ImageInfo chatImageInfo = new Chat.ImageInfo(imageInfo.height, imageInfo.width);
                msgExtension = GsonUtils.toJson(chatImageInfo);
                break;
            }
            case 4:
            case 14: {
                EaseMsgHelper.VideosInfo video = GsonUtils.fromJson(msgContent, EaseMsgHelper.VideosInfo.class);
                if (video == null) {
                    break;
                }
                Chat.VideoInfo videoInfo = new Chat.VideoInfo(video.thumWidth, video.thumHeight, video.duration, video.size);
                videoInfo.coverThumnail = video.remoteThumUrl;
                msgExtension = GsonUtils.toJson(videoInfo);
                break;
            }
            case 9: {
                EaseMsgHelper.FileInfo file = GsonUtils.fromJson(msgContent, EaseMsgHelper.FileInfo.class);
                if (file == null) {
                    break;
                }
                Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
                fileInfo.name = file.name;
                fileInfo.length = file.size;
                msgExtension = GsonUtils.toJson(fileInfo);
                break;
            }
        }
        return msgExtension;
    }
}
