/*
 * Sends in-process broadcasts that tell listening screens about circle list refreshes, the start
 * of a send, new notices and new messages. Each method builds an Intent with a fixed action
 * string, puts groupId and its other extras under fixed keys, and sends it through the
 * application's LocalBroadcastManager. A receiver only gets these if it registers for the same
 * action string and reads the same extra keys. The notice methods share one base intent, so every
 * notice broadcast carries noticeType, groupId and dbChatId under a single action.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class QuanziListHelper {
    /**
     * 刷新圈子列表
     */
    public static void refreshQuanziList(long groupid) {
        Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
        intent.putExtra("groupId", groupid);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * 开始发送信息
     */
    public static void startSendMsg(long groupId) {
        Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_START");
        intent.putExtra("groupId", groupId);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Builds the notice intent without sending it, so that refreshQuanAuthNotice and
     * refreshNewPlaceNotice can add their own extra before the send.
     */
    private static Intent getNewNoticeBaseIntent(long groupId, long dbChatId, int noticeType) {
        Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        intent.putExtra("noticeType", noticeType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);//本地 对应数据库的 chatter表的 id(非服务器Id)
        return intent;
    }

    public static void refreshNewNotice(long groupId, long dbChatId, int noticeType) {
        Intent intent = getNewNoticeBaseIntent(groupId, dbChatId, noticeType);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    public static void refreshQuanAuthNotice(long groupId, long dbChatId, boolean isConfirm){
        // Uses the fixed notice type 11 and adds isConfirm on top of the base notice extras.
        Intent intent = getNewNoticeBaseIntent(groupId,dbChatId, 11);
        intent.putExtra("isConfirm", isConfirm);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    public static void refreshNewPlaceNotice(long groupId, long dbChatId, boolean showBoard){
        // Uses the fixed notice type 21 and adds showBoard on top of the base notice extras.
        Intent intent = getNewNoticeBaseIntent(groupId, dbChatId, 21);
        intent.putExtra("showBoard", showBoard);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }


    /**
     * 刷新新的信息
     *
     * @param dbChatId 本地 对应数据库的 chatter表的 id(非服务器Id)
     * @param isPull   是否是拉取
     */
    public static void refreshNewMsg(long groupId, long dbChatId, boolean isPull) {
        Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);//本地 对应数据库的 chatter表的 id(非服务器Id)
        intent.putExtra("isPull", isPull);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Unlike refreshNewMsg, this carries the message fields themselves as strings under a separate
     * action, with id being the server-side id rather than a local database row id.
     */
    public static void refreshNewSignMsg(long groupId, String id, String createDate, String userName, String content, boolean isPull) {
        Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_SIGN_MESSAGE");
        intent.putExtra("groupId", groupId);
        intent.putExtra("id", id);//服务器的id
        intent.putExtra("createDate", createDate);
        intent.putExtra("userName", userName);
        intent.putExtra("content", content);
        intent.putExtra("isPull", isPull);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

}
