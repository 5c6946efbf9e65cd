/*
 * Covers forwarding a message. A helper sends a text in a one-to-one chat and wraps that message's
 * id in the serializable list that the forward screen reads from its KEY_REDIRECT_CHATS extra. The
 * tests walk from recent chats to contacts and circles, confirm a target in a dialog, and check
 * the outcome on the IM client. Rows are found by the text of their name views, so every row must
 * be laid out, which the tall screen qualifier allows. One test signs the IM client in as another
 * user to build a circle the app user has been removed from, then signs back in.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Collections;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class RedirectActivityTest extends AppTestBase {
    /** A text sent from the chat with 李娜, and the forward list of it, as the chat's long-press hands it on. */
    private static Serializable sentText(String text) throws Exception {
        // Uses the application context because the helper runs before any activity of the test
        // exists.
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Waiting for both the text and the peer's name makes sure the conversation exists on the
        // IM client before its last message is read.
        waitFor("the message and the peer's name", () -> texts(chat).contains(text) && texts(chat).contains("李娜"));
        // Because the send was awaited, the conversation's last message is the one just sent. Its
        // id is what the forward list carries.
        String msgId = EMClient.getInstance().chatManager().getConversation("10002").getLastMessage().getMsgId();
        // Collections.singletonList returns a serializable list, which is why the cast holds and
        // the list can travel in an intent extra.
        return (Serializable) Collections.singletonList(new RedirectHelper.RedirectContentBean(msgId));
    }

    /** The row whose name (a chat, circle or title row) is the text, or null. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out are children of the list, which is why the screen is
        // configured tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row kind puts its name in one of these two views. A row lacking a given view
            // gets null from findViewById and is skipped for that id.
            for (int id : new int[]{R.id.tx_group_name, R.id.contact_name}) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void forwardListsRecentChatsContactsAndMyCircles() throws Exception {
        login();
        // The circle is created before the forward screen opens so that it can appear among the
        // recent chats.
        GroupInfoActivityTest.createGroup(5, "读书会", "10003");
        RedirectActivity a = open(RedirectActivity.class, new Intent()
                .putExtra(RedirectActivity.KEY_REDIRECT_CHATS, sentText("周报今晚交")).putExtra("isBatch", true));
        ListView list = a.findViewById(R.id.list);
        // Both rows load after the screen opens, so the test waits instead of asserting once.
        waitFor("the circle and the chat among the recent chats", () -> row(list, "读书会") != null && row(list, "李娜") != null);
        assertTrue(texts(a), texts(a).contains("最近聊天"));
        // The contacts entry is a row of the same list, found by its label. Clicking it only
        // records a started intent.
        row(list, "通讯录").performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(RedirectContactsActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not launch started activities, so the captured intent is opened by hand
        // to continue the walk.
        RedirectContactsActivity c = open(RedirectContactsActivity.class, next);
        ListView contacts = c.findViewById(R.id.list);
        waitFor("the contacts", () -> row(contacts, "李娜") != null);
        row(contacts, "我的圈子").performClick();
        next = Shadows.shadowOf(c).getNextStartedActivity();
        assertEquals(RedirectQuanziActivity.class.getName(), next.getComponent().getClassName());

        RedirectQuanziActivity q = open(RedirectQuanziActivity.class, next);
        ListView circles = q.findViewById(R.id.list);
        waitFor("the circle in my circles", () -> row(circles, "读书会") != null);
    }

    @Test
    public void confirmedForwardShowsTheTextInTheCirclesChat() throws Exception {
        login();
        // createGroup returns the new group's id, which is used later to open the circle's chat
        // with chat type 2.
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10003");
        RedirectActivity a = open(RedirectActivity.class, new Intent()
                .putExtra(RedirectActivity.KEY_REDIRECT_CHATS, sentText("周报今晚交")).putExtra("isBatch", true));
        ListView list = a.findViewById(R.id.list);
        waitFor("the circle among the recent chats", () -> row(list, "读书会") != null);
        row(list, "读书会").performClick();
        // Clicking a row shows a confirmation dialog with a picture and the target's name. The
        // latest dialog is the one just shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.img) instanceof ImageView);
        assertEquals("读书会", ((TextView) d.findViewById(R.id.tx_msg)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        // A confirmed forward finishes the screen with a result whose "result" extra is 1. The
        // default of 0 makes a missing extra fail the check.
        waitFor("the forward handed back", () -> a.isFinishing() && Shadows.shadowOf(a).getResultIntent() != null
                && Shadows.shadowOf(a).getResultIntent().getIntExtra("result", 0) == 1);

        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", id));
        waitFor("the forwarded text in the circle's chat", () -> texts(chat).contains("周报今晚交"));
    }

    /** Signs the IM cloud's client in as this user, as his own phone would. */
    private static void imLogin(String user) {
        // An empty password is passed, and a reported error is raised as an AssertionError from
        // the callback.
        EMClient.getInstance().login(user, "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    @Test
    public void aCircleIWasPutOutOfStaysListedAndTheSearchRuns() throws Exception {
        login();
        // The text is sent, and its forward list built, while the app's own user is still signed
        // in, before the IM client switches users.
        Serializable chats = sentText("周报今晚交");
        // 赵敏, on her own phone, writes in her circle with 张伟, then puts him out; its chat stays on his phone
        imLogin("10005");
        // The circle is created under another user with the app user as its only invited member. A
        // message is sent into it and that member is then removed, so the app user keeps a
        // conversation for a circle he no longer belongs to.
        String id = EMClient.getInstance().groupManager().createGroup("夜读会", "", new String[]{"10001"}, "", new EMGroupOptions()).getGroupId();
        EMMessage m = EMMessage.createTxtSendMessage("今晚读第三章", id);
        m.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(m);
        EMClient.getInstance().groupManager().removeUserFromGroup(id, "10001");
        // The client signs back in as the app user before the forward screen opens, so the screen
        // reads this user's conversations.
        imLogin("10001");
        waitFor("the circle's chat on 张伟's phone", () -> EMClient.getInstance().chatManager().getConversation(id) != null);
        try {
            RedirectActivity a = open(RedirectActivity.class, new Intent()
                    .putExtra(RedirectActivity.KEY_REDIRECT_CHATS, chats).putExtra("isBatch", true));
            ListView list = a.findViewById(R.id.list);
            // The left circle's row is matched by its group id rather than a name. Both rows must
            // be listed before the search runs.
            waitFor("the left circle's chat among the recent chats", () -> row(list, id) != null && row(list, "李娜") != null);
            ((EditText) a.findViewById(R.id.search_edit)).setText("李");
            // Typing one character filters the list: the matching chat stays and the contacts
            // entry disappears. The following assertion requires the left circle's row to be gone
            // as well.
            waitFor("the chat with 李娜 found", () -> row(list, "李娜") != null && row(list, "通讯录") == null);
            assertNull(row(list, id));
        } finally {
            // the stand-in cloud outlives the test: drop the left circle's chat as the circle list would
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
    }

    @Test
    public void aPictureSentThroughMyCirclesArrivesInTheCircle() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10003");
        // The constructor's first argument, 2, is compared at the end with the last message's
        // "msg_custom_type" attribute, which ties the arriving message to this bean.
        RedirectHelper.RedirectFileBean picture = new RedirectHelper.RedirectFileBean(2, "http://img.example/pic/a.jpg", "{\"w\":100,\"h\":80}");
        // With isSendFile and a file bean, the walk starts at the contacts screen and skips recent
        // chats.
        RedirectContactsActivity c = open(RedirectContactsActivity.class, new Intent()
                .putExtra("isSendFile", true).putExtra("redirectFile", picture));
        ListView contacts = c.findViewById(R.id.list);
        waitFor("my circles", () -> row(contacts, "我的圈子") != null);
        row(contacts, "我的圈子").performClick();
        RedirectQuanziActivity q = open(RedirectQuanziActivity.class, Shadows.shadowOf(c).getNextStartedActivity());
        ListView circles = q.findViewById(R.id.list);
        waitFor("the circle in my circles", () -> row(circles, "读书会") != null);
        row(circles, "读书会").performClick();
        // Confirming the dialog sends the picture. The outcome is then checked on the IM
        // conversation rather than on any screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The conversation is checked for null first, because it only exists once the send has
        // reached it.
        waitFor("the picture in the circle's chat", () -> EMClient.getInstance().chatManager().getConversation(id) != null
                && EMClient.getInstance().chatManager().getConversation(id).getLastMessage().getIntAttribute("msg_custom_type", 0) == 2);
    }
}
