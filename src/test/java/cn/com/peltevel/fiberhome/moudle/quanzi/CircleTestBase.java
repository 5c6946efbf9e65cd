package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageDispatcher;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageReader;

import com.zhy.http.okhttp.OkHttpUtils;

/** Circle tests: the circle tab as the main screen shows it, and taps on what a screen shows. */
public abstract class CircleTestBase extends AppTestBase {

    /**
     * As in a fresh app process, the offline pull has not run yet (it runs at most once in 5 s), no
     * batch of messages an earlier process pulled still waits to be read (the pipeline lives as
     * long as the JVM), and the screens of an earlier process (an earlier test, the other phone)
     * no longer hear this one's local broadcasts.
     */
    @Before
    public void freshPuller() throws Exception {
        field(MessagePuller.class, "lastPullTime").setLong(null, 0);
        Object pipeline = field(MessageManager.class, "instance").get(null);
        if (pipeline != null) {
            Object batch = field(MessageManager.class, "singleMsgDispatcher").get(pipeline);
            ((List<?>) field(MessageDispatcher.class, "blockedMsgCache").get(batch)).clear();
            ((List<?>) field(MessageDispatcher.class, "blockedRevokeCache").get(batch)).clear();
        }
        silenceEarlierScreens();
    }

    /**
     * Waits until the app has stopped changing the screen: no request to the server running, no
     * pulled message left in the app's half-second batch or its reader (the offline messages of a
     * login land in the circle list and an open chat), nothing due on the main thread.
     */
    protected static void settled() throws Exception {
        MessageManager pipeline = MessageManager.getInstance();
        Object batch = field(MessageManager.class, "singleMsgDispatcher").get(pipeline);
        Thread reader = (Thread) field(MessageManager.class, "messageReader").get(pipeline);
        java.util.Collection<?> queue = (java.util.Collection<?>) field(MessageReader.class, "pendingMessageQueue").get(reader);
        okhttp3.Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("the screen to settle", () -> http.runningCallsCount() + http.queuedCallsCount() == 0
                && ((List<?>) field(MessageDispatcher.class, "blockedMsgCache").get(batch)).isEmpty()
                && queue.isEmpty() && reader.getState() == Thread.State.WAITING
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Logs in and opens the main screen on its circle tab (QuanZiMainFragment, the circle list
     * first); waits for the list from the server.
     */
    protected static FragmentActivity openCircleList() throws Exception {
        login();
        FragmentActivity host = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tabIndex", 1));
        waitFor("the circle list", () -> texts(host).contains("研发部工作圈"));
        return host;
    }

    /** Opens the circle list, then the chat of the circle named. */
    protected static ChatActivity openChat(String circle) throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, circle);
        return next(list);
    }

    /** Types and sends a text in a chat; waits for it in the conversation. */
    protected static void send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the message in the conversation", () -> texts(chat).contains(text));
    }

    /** Taps the nearest clickable view (or list row) around the text shown on the screen. */
    protected static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The row of a list that shows this text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + text);
    }

    /** Holds a finger on the view until it counts as a long press. */
    protected static void longPress(View v) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The view showing exactly this text. */
    protected static View view(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Taps a text in the dialog shown last. */
    protected static void tapDialog(String text) throws Exception {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Whether the dialog shown last is showing this text. */
    protected static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Taps a text in the view tree under {@code root}. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            StringBuilder shown = new StringBuilder();
            collectTexts(root, shown);
            throw new AssertionError("no \"" + text + "\" in:\n" + shown);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen that {@code from} started last (as the system would). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Context from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> (next[0] = Shadows.shadowOf((ContextWrapper) from).getNextStartedActivity()) != null);
        Class<T> c = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }

    /** Hands the result {@code callee} finished with back to {@code caller}, which started it for a result. */
    protected static void returnResult(Activity caller, Activity callee) throws Exception {
        waitFor(callee.getClass().getSimpleName() + " to finish", callee::isFinishing);
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
    }
}
