/*
 * Logs in, enters a live room from the list and waits for its chat input. It then types a message,
 * sends it with btn_send_message and waits until the room's shown texts include that message.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;

public class LiveRoomListActivityTest extends CircleTestBase {
    @Test
    public void enteredLiveRoomShowsItsChatMessages() throws Exception {
        login();
        LiveRoomListActivity rooms = open(LiveRoomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomListActivity.class).putExtra("title", "直播"));
        waitFor("the live rooms", () -> texts(rooms).contains("年度技术分享会"));
        rooms.findViewById(R.id.btn_enter).performClick();
        LiveRoomActivity room = next(rooms);
        waitFor("the chat room", () -> room.findViewById(R.id.edit_message) != null);
        ((EditText) room.findViewById(R.id.edit_message)).setText("老师讲得好");
        room.findViewById(R.id.btn_send_message).performClick();
        waitFor("the message in the room", () -> texts(room).contains("老师讲得好"));
    }
}
