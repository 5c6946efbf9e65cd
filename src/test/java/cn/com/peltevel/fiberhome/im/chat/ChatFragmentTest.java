/*
 * Drives NewChatActivity through the Hyphenate EMClient and Robolectric shadows: replies,
 * favourites and reports, sign-in and place messages, multi-select delete, recall and delete,
 * vacation mode, picture upload, circle rename and removal notices, news cards, bare custom
 * messages, forwarded @ messages and voice playback. Messages from another user are made by
 * signing the IM client in as that user with imLogin, sending, then signing back in as 10001; that
 * order must be kept. Private helpers find views by text, drive long-press menus and read dialogs.
 * Tests that leave conversations behind delete them at their end.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.viewholder.VoiceControl;
import cn.com.peltevel.fiberhome.im.map.LocationActivity;
import cn.com.peltevel.fiberhome.im.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffActivity;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertTrue;

/** A tall screen lets the chat lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class ChatFragmentTest extends AppTestBase {
    /** The chat row's text view that shows the text, or null. */
    private static TextView bubble(NewChatActivity chat, String text) {
        // Looks only at laid-out rows of the chat list and matches tx_chatcontent exactly, so text
        // in a quote or notice view does not count; returns null when none matches.
        ListView list = chat.findViewById(R.id.recycler_chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tx_chatcontent);
            if (t != null && text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** Holds a finger on the view until the long press fires, then taps the menu item. */
    private static void longPressAndPick(TextView t, String item) {
        // Both events share one downTime so they form one gesture; the main looper is advanced
        // past the long-press timeout plus 200 ms so the long-press callback runs before the
        // finger lifts. If the timeout is 500 ms, the clock moves 700 ms.
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        t.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The menu is taken to be the latest dialog shown; a dialog opened after it would fail the
        // assertion.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the message menu", menu != null && menu.isShowing());
        View button = find(menu.getWindow().getDecorView(), item);
        assertTrue("menu item " + item + " in " + texts(menu.getWindow().getDecorView()), button != null);
        button.performClick();
    }

    /**
     * Joins every TextView's text in depth-first order, each followed by "|"; it is used on dialog
     * and menu decor views, so checks through it test whether a single text is contained.
     */
    private static String texts(View v) {
        String out = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /**
     * Depth-first; returns the first TextView, buttons included since they extend TextView, whose
     * whole text equals the given text, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * chatType 1 is used for one-to-one chats and 2 for circle chats throughout these tests; id is
     * the other user's or the circle's id.
     */
    private static NewChatActivity chatWith(int chatType, String id) {
        return open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", chatType).putExtra("userId", id));
    }

    /**
     * The input is set, not appended to, so any earlier draft is replaced before the send button
     * is pressed.
     */
    private static void send(NewChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Only the most recent dialog is checked, and only while it is showing.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void replyShowsUnderTheQuotedMessage() throws Exception {
        login();
        NewChatActivity chat = chatWith(1, "10002");
        send(chat, "周五聚餐吗");
        waitFor("the message", () -> bubble(chat, "周五聚餐吗") != null);
        // Picking the reply item puts the chat in reply mode, so the next send carries the quote.
        longPressAndPick(bubble(chat, "周五聚餐吗"), "回复");
        send(chat, "好的，我订位子");
        // The expected string puts the reply first, then the quote's sender label, then the quoted
        // text.
        waitFor("the reply under its quote", () -> texts(chat).contains("好的，我订位子\n你:\n周五聚餐吗"));
    }

    @Test
    public void aReceivedMessageIsCollectedAndReported() throws Exception {
        login();
        // 王强 (no other test writes to him), on his own phone, writes to 张伟
        imLogin("10003");
        // Sent while the client is signed in as 10003, so it arrives in 10001's conversation with
        // 10003 once the client signs back in.
        new MessageSendController("10001", 1, null).sendTextMessage("这条消息有问题");
        imLogin("10001");
        NewChatActivity chat = chatWith(1, "10003");
        // A received message must not show the unread @ button that one's own mention shows.
        waitFor("the received message, no @ button under it", () -> bubble(chat, "这条消息有问题") != null
                && ((View) bubble(chat, "这条消息有问题").getParent()).findViewById(R.id.btn_at_unread).getVisibility() != View.VISIBLE);
        longPressAndPick(bubble(chat, "这条消息有问题"), "收藏");
        waitFor("the favourite stored", () -> dialogShows("收藏成功"));

        longPressAndPick(bubble(chat, "这条消息有问题"), "举报");
        TipoffTypeActivity types = open(TipoffTypeActivity.class, Shadows.shadowOf(chat).getNextStartedActivity());
        ListView reasons = types.findViewById(R.id.listview);
        waitFor("the report reasons", () -> reasons.getChildCount() > 0);
        // Picks the first reason; performItemClick gets the row view, position 0 and id 0.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        TipoffActivity form = open(TipoffActivity.class, Shadows.shadowOf(types).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.edit)).setText("发布不实信息");
        form.findViewById(R.id.feedback_commit).performClick();
        // The report counts as accepted only when the form is finishing and the latest toast has
        // the expected text.
        waitFor("the report accepted", () -> form.isFinishing() && "已举报".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInWithTheGaodeMapNamesTheCompanysPlace() throws Exception {
        login();
        // The MAP_TYPE preference chooses the map path; 2 is the value set in this test and in the
        // map-pick test.
        PreferenceUtils.setPrefInt(RuntimeEnvironment.getApplication(), "MAP_TYPE", 2);
        // the phone stands by the company's sign place 光谷软件园 (sent with the login reply)
        gpsFix(30.481, 114.411);
        // The circle is created with first argument 2, as in the vacation test, while the other
        // tests use 5.
        String id = GroupInfoActivityTest.createGroup(2, "研发部", "10002");
        NewChatActivity chat = chatWith(2, id);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor("the sign-in with the place", () -> texts(chat).contains("在光谷软件园签到啦！"));
    }

    @Test
    public void aPickedPlaceIsSentWithItsWholeAddress() throws Exception {
        login();
        NewChatActivity chat = chatWith(1, "10002");
        chat.findViewById(R.id.btn_location).performClick();
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        String address = "湖北省武汉市洪山区光谷软件园";
        // The result mimics the picker's reply: latitude, longitude and the full address.
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("lat", 30.481).putExtra("lon", 114.411).putExtra("address", address));
        ListView rows = chat.findViewById(R.id.recycler_chat);
        // A bubble passes only if its description equals the address, is laid out, takes at most
        // two lines, and its last line ends at the address length, so the layout holds every
        // character.
        waitFor("the place's bubble, its address whole in two lines at most", () -> placeBubble(rows, t ->
                address.equals(t.getText().toString()) && t.getLayout() != null && t.getLineCount() <= 2
                        && t.getLayout().getLineEnd(t.getLineCount() - 1) == address.length()));
    }

    /** Whether a place bubble's description in the conversation satisfies {@code shows}. */
    private static boolean placeBubble(ListView rows, Predicate<TextView> shows) {
        // Returns true at the first laid-out row whose tx_pic_description passes the predicate;
        // rows without that view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.tx_pic_description);
            if (t != null && shows.test(t)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPlacePickedOnTheMapIsSentByItsName() throws Exception {
        login();
        PreferenceUtils.setPrefInt(RuntimeEnvironment.getApplication(), "MAP_TYPE", 2);
        // the phone stands by the company's sign place 光谷软件园 (sent with the login reply)
        gpsFix(30.481, 114.411);
        NewChatActivity chat = chatWith(1, "10002");
        chat.findViewById(R.id.btn_location).performClick();
        // The chat starts LocationActivity for a result, which starts LocationAjustActivity for a
        // result; each answer is copied back by hand to the request that started it, innermost
        // first.
        ShadowActivity.IntentForResult locate = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        LocationActivity locating = open(LocationActivity.class, locate.intent);
        final ShadowActivity.IntentForResult[] ajust = new ShadowActivity.IntentForResult[1];
        waitFor("the map to fine-tune the place", () -> (ajust[0] = Shadows.shadowOf(locating).getNextStartedActivityForResult()) != null);
        LocationAjustActivity pick = open(LocationAjustActivity.class, ajust[0].intent);
        // The place name must be shown and the searching message gone, so the pick is not
        // confirmed mid-search.
        waitFor("the place, chosen", () -> texts(pick).contains("光谷软件园") && !texts(pick).contains("正在搜索附近地点…"));
        pick.titleView.getTextRight().performClick();
        Shadows.shadowOf(locating).receiveResult(ajust[0].intent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        // LocationActivity finishes after passing the place on; only then are its result code and
        // intent read.
        waitFor("the place handed to the chat", locating::isFinishing);
        Shadows.shadowOf(chat).receiveResult(locate.intent, Shadows.shadowOf(locating).getResultCode(), Shadows.shadowOf(locating).getResultIntent());
        ListView rows = chat.findViewById(R.id.recycler_chat);
        waitFor("the place's bubble, named by the place", () -> placeBubble(rows, t -> "光谷软件园".equals(t.getText().toString())));
    }

    /** The words drawn over a multi-select action. */
    private static String word(NewChatActivity chat, int action) {
        // Takes the action view's parent and returns the first visible TextView child's text; null
        // when none is shown, which fails the string comparisons.
        ViewGroup cell = (ViewGroup) chat.findViewById(action).getParent();
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof TextView && cell.getChildAt(i).isShown()) {
                return ((TextView) cell.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void multiSelectBarNamesItsActionsAndDeletes() throws Exception {
        login();
        NewChatActivity chat = chatWith(1, "10002");
        send(chat, "这条要批量删除");
        waitFor("the message", () -> bubble(chat, "这条要批量删除") != null);
        longPressAndPick(bubble(chat, "这条要批量删除"), "更多");
        // A width above zero shows the bar is laid out, not only marked visible.
        waitFor("the multi-select bar, each action shown with its word", () -> chat.findViewById(R.id.batch_delete).isShown()
                && chat.findViewById(R.id.batch_delete).getWidth() > 0
                && "转发".equals(word(chat, R.id.batch_redirect)) && "收藏".equals(word(chat, R.id.batch_collection))
                && "删除".equals(word(chat, R.id.batch_delete)));
        chat.findViewById(R.id.batch_delete).performClick();
        // The confirm button is looked up in the latest dialog, which must be the delete
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the delete notice", () -> texts(chat).contains("你删除了一条消息") && bubble(chat, "这条要批量删除") == null);
    }

    @Test
    public void longPressRecallsAndDeletesOwnMessages() throws Exception {
        login();
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        // Each message is waited for before the next is sent, so both bubbles exist before the
        // long presses.
        for (String text : new String[]{"这条要撤回", "这条要删除"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            waitFor(text, () -> bubble(chat, text) != null);
        }
        longPressAndPick(bubble(chat, "这条要撤回"), "撤回");
        // A recalled message is replaced by a notice and its bubble disappears.
        waitFor("the recall notice", () -> texts(chat).contains("你撤回了一条消息") && bubble(chat, "这条要撤回") == null);
        longPressAndPick(bubble(chat, "这条要删除"), "删除");
        waitFor("the delete notice", () -> texts(chat).contains("你删除了一条消息") && bubble(chat, "这条要删除") == null);
    }

    @Test
    public void vacationInAWorkGroupPutsTheUserOnLeave() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(2, "研发部", "10002");
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", id));
        chat.findViewById(R.id.btn_vocation).performClick();
        // The leave state is read from the user info held by MyApplication, where jobstatus must
        // become 3.
        waitFor("the vacation notice, the user on leave", () -> texts(chat).contains("你已切换为休假模式")
                && MyApplication.getApplication().getUserInfo().jobstatus == 3);
    }

    @Test
    public void pickedPictureIsUploadedAndShowsInTheChat() throws Exception {
        login();
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 1).putExtra("userId", "10002"));
        chat.findViewById(R.id.btn_select_pic).performClick();
        // The picker request is captured, then answered with a real JPEG so the upload has a file
        // to read.
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // An 80 x 60 bitmap compressed at quality 90 gives a small but valid JPEG.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia picked = new LocalMedia(jpg.getPath());
        picked.type = LocalMedia.TYPE_PIC;
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(picked);
        // The answer carries an ArrayList of LocalMedia under "photo_list"; TYPE_PIC marks the
        // entry as a picture.
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photo_list", list));
        ListView rows = chat.findViewById(R.id.recycler_chat);
        waitFor("the picture row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.img_picture) != null) {
                    return true;
                }
            }
            return false;
        });
        // The last message of conversation 10002 must have SUCCESS status, custom type 2 and
        // content naming remoteUrl, which shows the upload ended before the send.
        waitFor("the picture sent, with its uploaded address", () -> {
            EMMessage m = EMClient.getInstance().chatManager().getConversation("10002").getLastMessage();
            return m.status() == EMMessage.Status.SUCCESS && m.getIntAttribute("msg_custom_type", 0) == 2
                    && m.getStringAttribute("msg_custom_content", "").contains("remoteUrl");
        });
    }

    /** Signs the IM cloud's client in as this user, as his own phone would. */
    private static void imLogin(String user) {
        // Signs in with an empty password; any error is turned into an AssertionError.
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
    public void anotherOwnersRenameAndRemovalReachTheOpenChat() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(5, "读书会", "10005");
        // A one-slot holder the callback sets on success; it is reset to null before each step so
        // each wait sees only that step's callback.
        final String[] done = new String[1];
        GroupHelper.CallBack<String> cb = new GroupHelper.CallBack<String>() {
            public void onSuccess(String value) {
                done[0] = "ok";
            }

            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        };
        // Ownership passes to 10005 before that user acts, so the rename and removal below come
        // from the circle's owner.
        GroupHelper.changeOwner(id, "张伟", "10005", "赵敏", cb);
        waitFor("赵敏 the owner", () -> done[0] != null);
        NewChatActivity chat = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", id));
        // Two members: the creator and 10005.
        waitFor("the title", () -> texts(chat).contains("读书会(2)"));

        // 赵敏 (no other test writes to her), on her own phone, renames the circle and puts 张伟 out
        imLogin("10005");
        EmUser zhao = new EmUser("10005");
        zhao.setUserName("赵敏");
        done[0] = null;
        GroupHelper.modGroupName(id, "夜读会", zhao, cb);
        waitFor("the rename", () -> done[0] != null);
        done[0] = null;
        GroupHelper.removeGroupMembers(Collections.singletonList("10001"), id, cb);
        waitFor("the removal", () -> done[0] != null);

        imLogin("10001");
        // The notice must show in the open chat and also be stored as the custom content of the
        // conversation's last message.
        waitFor("the rename notice in 张伟's chat, kept in his conversation", () -> texts(chat).contains("赵敏将圈名称修改为:\"夜读会\"")
                && EMClient.getInstance().chatManager().getConversation(id).getLastMessage()
                .getStringAttribute("msg_custom_content", "").contains("赵敏将圈名称修改为"));
        waitFor("the removal notice", () -> dialogShows("您已经被该圈管理员请出!"));
        // the stand-in cloud outlives the test: drop the left circle's chat as the circle list would
        EMClient.getInstance().chatManager().deleteConversation(id, true);
    }

    /** A news item 刘洋 recommends (a help info, as the back end sends it through the IM cloud) reads whole in its card; a tap on the card opens the news. */
    @Test
    public void recommendedNewsReadsWholeAndOpens() throws Exception {
        login();
        // 刘洋 (no other test writes to him), on his own phone
        imLogin("10004");
        // The text body is the plain fallback; the card is drawn from custom type 13 and the JSON
        // content with title, digest, target type, target id and info.
        EMMessage tip = EMMessage.createTxtSendMessage("[链接]园区召开年度工作会议", "10001");
        tip.setAttribute("msg_custom_type", 13);
        tip.setAttribute("msg_custom_content", "{\"content\":\"刘洋向你推荐了一条资讯\",\"title\":\"园区召开年度工作会议\","
                + "\"digest\":\"总结全年工作\",\"targetType\":1,\"targetId\":\"1001\",\"info\":{\"type\":1,\"categoryId\":\"1\"}}");
        // Sent through MessageSendController.sendMessage, unlike fromLiuYang, which uses the chat
        // manager directly.
        new MessageSendController("10001", 1, null).sendMessage(tip);
        imLogin("10001");
        NewChatActivity chat = chatWith(1, "10004");
        // Each of the two texts must render on a single line.
        waitFor("the card's words, each on one line", () -> find(chat.getWindow().getDecorView(), "刘洋向你推荐了一条资讯") != null
                && ((TextView) find(chat.getWindow().getDecorView(), "刘洋向你推荐了一条资讯")).getLineCount() == 1
                && ((TextView) find(chat.getWindow().getDecorView(), "园区召开年度工作会议")).getLineCount() == 1);
        touch(chat, find(chat.getWindow().getDecorView(), "园区召开年度工作会议"), 50);
        Intent[] opened = new Intent[1];
        waitFor("a screen opened", () -> (opened[0] = Shadows.shadowOf(chat).getNextStartedActivity()) != null);
        // The card's targetId must arrive as the "newsId" extra of InfoDetailsActivity.
        assertTrue("the news opened", InfoDetailsActivity.class.getName().equals(opened[0].getComponent().getClassName())
                && "1001".equals(opened[0].getStringExtra("newsId")));
    }

    /**
     * What 刘洋, on his own phone, sends to 张伟 through the IM cloud (its files already uploaded):
     * a text with this custom type and content (none when null). The test drops the chat at its end.
     */
    private static void fromLiuYang(String text, int type, String content) {
        // Sign in as 10004, send, then sign back in as 10001, so the message lands as a received
        // one.
        imLogin("10004");
        EMMessage m = EMMessage.createTxtSendMessage(text, "10001");
        m.setAttribute("msg_custom_type", type);
        // Leaving the content out when null is what builds the bare notices.
        if (content != null) {
            m.setAttribute("msg_custom_content", content);
        }
        EMClient.getInstance().chatManager().sendMessage(m);
        imLogin("10001");
    }

    /** A very wide picture, and notices that come without their details, show in the chat with what follows them. */
    @Test
    public void aThinPictureAndBareNoticesShowInTheChat() throws Exception {
        login();
        // A width of 2000 against a height of 10 gives a 200:1 picture.
        fromLiuYang("[图片]", 2, "{\"width\":2000,\"height\":10,\"remoteUrl\":\"chat/line.png\"}");
        // Types 9, 26 and 32 arrive without content; the text sent after them shows the chat kept
        // rendering past them.
        fromLiuYang("[文件]", 9, null);
        fromLiuYang("[党费]", 26, null);
        fromLiuYang("[红包]", 32, null);
        fromLiuYang("都收到了吗", 1, null);
        NewChatActivity chat = chatWith(1, "10004");
        waitFor("the text after them", () -> bubble(chat, "都收到了吗") != null);
        EMClient.getInstance().chatManager().deleteConversation("10004", true);
    }

    /** An @ message that reaches a one-to-one chat (forwarded there) shows at once in the open chat. */
    @Test
    public void anAtMessageReachingAnOpenOneToOneChatShows() throws Exception {
        login();
        NewChatActivity chat = chatWith(1, "10004");
        // Type 10 carries a JSON array of mentioned ids, sent into the one-to-one conversation.
        fromLiuYang("@张伟 明天的会改到十点", 10, "[\"10001\"]");
        waitFor("the @ message in the open chat", () -> bubble(chat, "@张伟 明天的会改到十点") != null);
        EMClient.getInstance().chatManager().deleteConversation("10004", true);
    }

    /** A voice tapped again, to stop it, before it has started to play stays silent. */
    @Test
    public void aVoiceStoppedBeforeItStartsStaysSilent() throws Exception {
        login();
        File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hello.amr");
        // An empty file is enough, as the shadow media player takes the duration and preparation
        // delay from the provider.
        new FileOutputStream(amr).close();
        // the player takes half a second to get the voice ready
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 500));
        fromLiuYang("[语音]", 3, "{\"voiceLength\":3,\"localPath\":\"" + amr.getPath() + "\",\"remoteUrl\":\"chat/hello.amr\"}");
        NewChatActivity chat = chatWith(1, "10004");
        waitFor("the voice row", () -> chat.findViewById(R.id.lay_voice) != null);
        // The first click starts the voice and the second stops it while the player is still
        // preparing; the looper then runs 2 s, past the preparation, and the player must still be
        // idle.
        chat.findViewById(R.id.lay_voice).performClick();
        chat.findViewById(R.id.lay_voice).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Playback state is read from the shared VoiceControl instance.
        assertTrue("the stopped voice plays", !VoiceControl.myControl().isPlaying());
        EMClient.getInstance().chatManager().deleteConversation("10004", true);
    }
}
