/*
 * Pairs the two sides of the live-room chat. Ui is what a screen implements so a controller can
 * push room info, members, red packets, send results and toasts to it, and ask it to finish.
 * BaseNimController is what the screen calls to handle its intent, tear down, leave the room and
 * moderate members. NimController extends BaseNimController and calls back into a Ui.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.nim;

import android.content.Intent;

import cn.com.peltevel.fiberhome.moudle.liveroom.fragment.ChatRoomMessageFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.ChatRoomInfoExtensionEntity;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.RedPackEntity;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;

import java.util.List;

public class NimContract {
    public interface Ui {
        void refreshRoomInfo(ChatRoomInfo roomInfo);

        void refreshRoomMember(List<ChatRoomMember> data);

        void addRedPacket(ChatRoomMessage msg, ChatRoomMessageExtension ext);

        void addRedPackets(List<RedPackEntity> list);

        /**
         * NimController passes a user-facing message here naming why the room ended: blacklist, a
         * missing room, congestion, a kick, or the end of the stream.
         */
        void onChatRoomFinished(String reason);

        void onEnterChatRoomSuc(String roomId);

        void onMsgSend(ChatRoomMessage msg, ChatRoomMessageExtension ext, int resId, boolean sendOk);

        void showTextToast(String text);

        void dismissMemberOperateLayout();

        void updateChatRoomInfo(ChatRoomInfo chatRoomInfo, ChatRoomInfoExtensionEntity chatRoomInfoExtensionEntity);

        void setMessageFragment(ChatRoomMessageFragment fragment);

        void finish();
    }

    public static abstract class BaseNimController {
        /**
         * In NimController this reads the room id, registers observers and starts entering, and
         * onDestroy undoes the registrations.
         */
        public abstract void onHandleIntent(Intent intent);

        public abstract void onDestroy();

        public abstract void logoutChatRoom();

        public abstract void kickMember(ChatRoomMember member);

        public abstract void muteMember(ChatRoomMember member);
    }
}
