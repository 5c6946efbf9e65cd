/*
 * Runs the question flow end to end in one test: a question is published from the topic picker,
 * found in the knowledge home feed, answered through the answer page's web bridge, and its answer
 * is then taken as best from the detail list. Each screen is opened from the intent the one before
 * it started, so the steps must run in this order. The detail intent captured after publishing is
 * reused twice, once to answer and once to see the answer. The helpers match views by their full
 * shown text: row scans adapter rows, shows and find walk view trees depth first, click also
 * asserts the match is enabled, and page feeds a bridge message and drains the main looper.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTopicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionFlowTest extends AppTestBase {
    private static final String TITLE = "机房空调漏水找谁报修？";
    private static final String ANSWER = "拨打物业电话8001，值班人员半小时内到场。";

    /** Ask a question (topic chosen, published), see it in the feed, answer it and take the answer as best by its 设为最佳; it is marked 最佳答案. */
    @Test
    public void askAnswerAndPickTheBestAnswer() throws Exception {
        login();
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), QuestionTopicActivity.class)
                .putExtra("title", TITLE).putExtra("desc", "{\"content\":\"<p>机房空调滴水</p>\"}")
                .putExtra("type", 1).putExtra("treasure", 0);
        QuestionTopicActivity topics = open(QuestionTopicActivity.class, ask);
        ListView list = topics.findViewById(R.id.list_topic);
        // The row is searched again on the next line because the lambda only reports whether a
        // match exists.
        waitFor("the topics", () -> row(list, "办公技巧") >= 0);
        int i = row(list, "办公技巧");
        // The row view is built from the adapter and handed to performItemClick with its position
        // and id, so the item click listener gets the same arguments a tap would give it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        click(topics, "发布");
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the lambda keeps
        // the one it finds in the one-element array instead of asking for it again.
        waitFor("the question page", () -> (next[0] = Shadows.shadowOf(topics).getNextStartedActivity()) != null);
        assertEquals(QuestionDetailActivity.class.getName(), next[0].getComponent().getClassName());

        KnowledgeHomeActivity home = open(KnowledgeHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowledgeHomeActivity.class));
        waitFor("the question in the feed", () -> texts(home).contains(TITLE));

        QuestionDetailActivity detail = open(QuestionDetailActivity.class, next[0]);
        waitFor("the question", () -> texts(detail).contains(TITLE));
        detail.findViewById(R.id.answer_list_answerbtn).performClick();
        // The intent is read without waiting, so this relies on the answer button starting
        // AnswerActivity during performClick.
        Intent answerIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        AnswerActivity answer = open(AnswerActivity.class, answerIntent);
        // The answer page's HTML can't run here: act as the page does (ready, content valid, data on request).
        WebView web = answer.findViewById(R.id.webview_content);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The page is reported as loaded first, and only then does it report the content as valid
        // before 发布 is clicked.
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/knowledge/answer.html");
        page(shadow, new JSONObject().put("handlerName", "checkContentValid").put("data", "{\"code\":0}"));
        click(answer, "发布");
        // The publish click evaluates a JavaScript call whose one argument is a JSON string
        // literal. The text between the first '(' and the last ')' is that literal, JSONTokener
        // unquotes it, and the resulting string is parsed again to read callbackId.
        String call = shadow.getLastEvaluatedJavascript();
        String quoted = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        String callbackId = new JSONObject((String) new JSONTokener(quoted).nextValue()).getString("callbackId");
        // The reply carries the same id as responseId, and its responseData is itself a JSON
        // string holding the answer text.
        page(shadow, new JSONObject().put("responseId", callbackId)
                .put("responseData", new JSONObject().put("content", ANSWER).toString()));
        waitFor("the answer sent", answer::isFinishing);

        // A fresh detail screen is opened from the same intent so that the answer list is loaded
        // after the answer was sent.
        QuestionDetailActivity again = open(QuestionDetailActivity.class, next[0]);
        ListView answers = again.findViewById(R.id.answer_list);
        waitFor("the answer listed", () -> row(answers, ANSWER) >= 0);
        View item = answers.getAdapter().getView(row(answers, ANSWER), null, answers);
        assertEquals(View.GONE, item.findViewById(R.id.tv_best).getVisibility());
        assertTrue("the counts' captions", shows(item, "阅读") && shows(item, "评论") && shows(item, "赞"));
        // 设为最佳 is found inside the row itself, and its click is expected to raise the confirm
        // dialog read on the next line.
        find(item, "设为最佳").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor("the best answer", () -> "答案已被采纳".equals(ShadowToast.getTextOfLatestToast()));
        // The row is built again from the adapter after the toast, so the asserts see the
        // adapter's updated data.
        View best = answers.getAdapter().getView(row(answers, ANSWER), null, answers);
        assertEquals(View.VISIBLE, best.findViewById(R.id.tv_best).getVisibility());
        assertEquals("最佳答案", ((TextView) best.findViewById(R.id.tv_best)).getText().toString());
        assertEquals(View.GONE, best.findViewById(R.id.tv_set_best).getVisibility());
    }

    /** A message from the page, sent through the bridge's JavaScript interface. */
    private static void page(ShadowWebView web, JSONObject message) throws Exception {
        // The bridge object is the one registered on the WebView under the name AndroidJsBridge.
        Object bridge = web.getJavascriptInterface("AndroidJsBridge");
        Method send = bridge.getClass().getMethod("send", String.class);
        // setAccessible lets invoke call send even when the bridge's class is not public.
        send.setAccessible(true);
        send.invoke(bridge, message.toString());
        // Idling runs whatever the bridge posted to the main thread before the test's next step.
        ShadowLooper.idleMainLooper();
    }

    /** The list position of the row showing text, or -1. */
    private static int row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        // A null adapter or an empty list gives -1, and each row is built fresh with no recycled
        // view.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (shows(a.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View v, String text) {
        // contentEquals needs the whole text to match, so a TextView whose text only contains the
        // string does not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // A view that is not a ViewGroup runs no iterations, so a leaf returns false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // The message reads "no " plus the text, whether the view was missing or disabled.
        assertTrue("no " + text, v != null && v.isEnabled());
        v.performClick();
    }

    /**
     * Returns the first match in depth-first pre-order, using the same rule as shows.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
