/*
 * Opens the live room list, enters a room through btn_enter and waits for the chat input to
 * appear. It then sends a chat-room custom message with a red-packet attachment through
 * NIMClient's ChatRoomService, as the host's console would. The packet icon must show; clicking it
 * and then the dialog's tv_rob is expected to toast 100 points and start RedPacketActivity.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom;

import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.chat.RedPacketActivity;
import cn.com.peltevel.fiberhome.moudle.chat.extension.RedPacketAttachment;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;

import static org.junit.Assert.assertEquals;

/** A red packet the host hands out in the live room is grabbed, and its detail page opens. */
public class LiveRoomActivityTest extends CircleTestBase {
    @Test
    public void grabbedRedPacketGivesPointsAndOpensItsDetail() throws Exception {
        login();
        LiveRoomListActivity rooms = open(LiveRoomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomListActivity.class).putExtra("title", "直播"));
        waitFor("the live rooms", () -> texts(rooms).contains("年度技术分享会"));
        rooms.findViewById(R.id.btn_enter).performClick();
        LiveRoomActivity room = next(rooms);
        waitFor("the chat room", () -> room.findViewById(R.id.edit_message) != null);

        // The host's console hands out red packet r5001 in the room.
        RedPacketAttachment packet = new RedPacketAttachment();
        packet.setRedId("r5001");
        packet.setCount(300);
        packet.setRedWord("恭喜发财");
        packet.setRedType("1");
        NIMClient.getService(ChatRoomService.class).sendMessage(ChatRoomMessageBuilder.createChatRoomCustomMessage("room3001", packet), false);
        waitFor("the red packet", () -> room.findViewById(R.id.iv_red_packet).isShown());
        room.findViewById(R.id.iv_red_packet).performClick();
        // The wait holds until the latest dialog is one that contains tv_rob, not just any dialog.
        waitFor("the red packet dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_rob) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rob).performClick();
        waitFor("the points", () -> "抢到100积分".equals(ShadowToast.getTextOfLatestToast()));
        // The detail intent is read without waiting, right after the points toast has been seen.
        Intent detail = Shadows.shadowOf(room).getNextStartedActivity();
        assertEquals(RedPacketActivity.class.getName(), detail.getComponent().getClassName());
    }
}
