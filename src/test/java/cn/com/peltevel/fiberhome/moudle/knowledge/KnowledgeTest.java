package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswersPagerActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.MyFollowActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.mylock.MyLockActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.ArticleDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.InviteActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTitleActivity;
import cn.com.peltevel.fiberhome.moudle.me.PeopleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class KnowledgeTest extends PeopleTestBase {
    private static final String ANSWER_401 = "城区一般按200到300米估算，郊区可以到1公里左右，具体要看频段和天线挂高。";

    /** A search from the home page's search box lists the matching article. */
    @Test
    public void searchFindsArticle() throws Exception {
        login();
        SearchKnowledgeActivity a = open(SearchKnowledgeActivity.class, intent(SearchKnowledgeActivity.class).putExtra("key", "光纤"));
        waitText(a, "光纤熔接的五个要点");
        assertFalse(texts(a).contains("Excel怎样批量合并多个工作表？"));
    }

    /** A topic shows its questions; following it (its button reads before and after) lists it among the user's followed topics. */
    @Test
    public void topicIsFollowed() throws Exception {
        login();
        TopicActivity topic = open(TopicActivity.class, started(h -> TopicActivity.startActivity(h, "204")));
        waitText(topic, "Excel怎样批量合并多个工作表？");
        assertReads(topic.findViewById(R.id.bt_follow));
        MyFollowActivity before = open(MyFollowActivity.class, started(h -> MyFollowActivity.startActivity(h, false)));
        waitText(before, "5G网络");
        assertFalse(texts(before).contains("办公技巧"));
        topic.findViewById(R.id.bt_follow).performClick();
        waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        waitText(topic, "已关注");
        assertReads(topic.findViewById(R.id.bt_follow));
        MyFollowActivity after = open(MyFollowActivity.class, started(h -> MyFollowActivity.startActivity(h, false)));
        waitText(after, "办公技巧");
    }

    /** A followed question's row opens the question; a long press on a followed topic unfollows it; the row's button reads. */
    @Test
    public void followedRowsOpenAndUnfollow() throws Exception {
        login();
        MyFollowActivity a = open(MyFollowActivity.class, started(h -> MyFollowActivity.startActivity(h, false)));
        waitText(a, "5G基站的覆盖半径一般是多少？");
        click(a, "5G基站的覆盖半径一般是多少？");
        assertEquals("301", next(a).getStringExtra("questionId"));
        waitText(a, "5G网络");
        View topic = find(a.getWindow().getDecorView(), "5G网络");
        while (!topic.isLongClickable()) {
            topic = (View) topic.getParent();
        }
        assertReads(topic.findViewById(R.id.bt_follow));
        topic.performLongClick();
        click(dialogView(), "确定");
        View row = topic;
        waitFor("the topic unfollowed", () -> "+关注".contentEquals(((TextView) row.findViewById(R.id.bt_follow)).getText()));
        waitFor("the row laid out again", () -> !row.isLayoutRequested());
        assertReads(row.findViewById(R.id.bt_follow));
    }

    /** A sub-topic's parent tag opens the parent's page listing its sub-topics; one opens its topic. */
    @Test
    public void parentTopicListsItsSubTopics() throws Exception {
        login();
        TopicActivity topic = open(TopicActivity.class, started(h -> TopicActivity.startActivity(h, "202")));
        waitText(topic, "通信技术");
        topic.findViewById(R.id.view_parent_tag).performClick();
        ParentTopicActivity parent = open(ParentTopicActivity.class, next(topic));
        waitText(parent, "5G网络");
        click(parent, "光传输");
        assertEquals("203", next(parent).getStringExtra("topicId"));
    }

    /** An answer's page shows it with its likes; a like is counted and kept. */
    @Test
    public void answerIsLiked() throws Exception {
        login();
        Intent i = started(h -> AnswerDetailsActivity.toActivity(h, "401", true));
        AnswerDetailsActivity a = open(AnswerDetailsActivity.class, i);
        waitText(a, "已赞(1)");
        waitFor("the question's title", () -> "5G基站的覆盖半径一般是多少？".contentEquals(((TextView) a.findViewById(R.id.answer_details_title)).getText()));
        click(a, "已赞(1)");
        waitText(a, "已赞(2)");
        AnswerDetailsActivity again = open(AnswerDetailsActivity.class, i);
        waitText(again, "已赞(2)");
    }

    /** The author deletes an answer from its page's menu; the question (its followed question's button reads) no longer lists it. */
    @Test
    public void answerIsDeleted() throws Exception {
        login();
        Intent question = started(h -> QuestionDetailActivity.toActivity(h, "301", true));
        QuestionDetailActivity before = open(QuestionDetailActivity.class, question);
        assertTrue(listsAnswer401(before));
        waitText(before, "已关注");
        assertReads(find(before.getWindow().getDecorView(), "已关注"));
        AnswerDetailsActivity a = open(AnswerDetailsActivity.class, started(h -> AnswerDetailsActivity.toActivity(h, "401", true)));
        waitText(a, "已赞(1)");
        android.view.ViewGroup right = a.titleView.getLayRight();
        right.getChildAt(right.getChildCount() - 1).performClick();
        dialogView().findViewById(R.id.lay_knowledge_menu_delete).performClick();
        click(dialogView(), "确定");
        waitFor("the deletion", () -> right.getChildCount() == 0);
        assertFalse(listsAnswer401(open(QuestionDetailActivity.class, question)));
    }

    /** Whether the question page lists answer 401; its title shows once (the floating copy waits for a scroll). */
    private static boolean listsAnswer401(QuestionDetailActivity d) throws Exception {
        waitText(d, "5G基站的覆盖半径一般是多少？");
        assertEquals(1, texts(d).split("5G基站的覆盖半径一般是多少？", -1).length - 1);
        android.widget.ListView answers = d.findViewById(R.id.answer_list);
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            if (find(answers.getAdapter().getView(i, null, answers), ANSWER_401) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A topic chip on 聊话题 lists that topic's items, each once, also when the screen is laid out
     * at another size while the list reloads (as the start draws it, or a window resize).
     */
    @Test
    public void topicChipListsEachItemOnce() throws Exception {
        login();
        KnowledgeHomeActivity home = open(KnowledgeHomeActivity.class, intent(KnowledgeHomeActivity.class));
        click(home, "聊话题");
        View feed = page(home, 3);
        waitFor("the topic chips", () -> find(feed, "办公技巧") != null);
        click(feed, "办公技巧");
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        String excel = "Excel怎样批量合并多个工作表？";
        waitFor("the topic's items", () -> find(feed, excel) != null && find(feed, "5G基站的覆盖半径一般是多少？") == null);
        long settled = System.currentTimeMillis() + 3000;
        waitFor("the feed to settle", () -> System.currentTimeMillis() > settled);
        assertEquals(1, count(feed, excel));
    }

    /** The help board's menus list their own questions: 师兄帮帮我 the IT and life ones, 维权服务 the rights one. */
    @Test
    public void helpMenusListTheirOwnQuestions() throws Exception {
        login();
        KnowledgeHomeActivity home = open(KnowledgeHomeActivity.class, started(h -> KnowledgeHomeActivity.startActivity(h, true)));
        View help = page(home, 1);
        View rights = page(home, 2);
        waitFor("both menus' lists", () -> find(help, "公司VPN连不上怎么办？") != null && find(rights, "年假没休完可以折算工资吗？") != null);
        assertNull(find(help, "年假没休完可以折算工资吗？"));
        assertNull(find(rights, "公司VPN连不上怎么办？"));
    }

    /**
     * The question's description page: 悬赏 opens the rewards (hidden until then) and one is picked,
     * 插图 and 邀请回答 open their pages; the answer and article editors' 插图 opens the picture picker.
     */
    @Test
    public void editorToolsShowAndOpen() throws Exception {
        login();
        QuestionDescriptionActivity d = open(QuestionDescriptionActivity.class,
                started(h -> QuestionDescriptionActivity.startActivity(h, "Excel怎样按部门拆分工作表?", false)));
        GridView rewards = d.findViewById(R.id.gridview);
        waitFor("the rewards", () -> rewards.getAdapter().getCount() == 5);
        assertFalse(rewards.isShown());
        touch(d, "悬赏");
        waitFor("the rewards shown", rewards::isShown);
        touch(d, "20");
        assertTrue(find(rewards, "20").isSelected());
        touch(d, "插图");
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), next(d).getComponent().getClassName());
        touch(d, "邀请回答");
        assertEquals(InviteActivity.class.getName(), next(d).getComponent().getClassName());
        AnswerActivity answer = open(AnswerActivity.class, started(h -> AnswerActivity.toActivity(h, "301", "202", false)));
        touch(answer, "插图");
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), next(answer).getComponent().getClassName());
        ArticleDescriptionActivity article = open(ArticleDescriptionActivity.class, intent(ArticleDescriptionActivity.class));
        touch(article, "插图");
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), next(article).getComponent().getClassName());
    }

    /** A topic that fails to load (no such topic) keeps its menu's share working: the tap closes the menu. */
    @Test
    public void shareOfUnloadedTopicClosesMenu() throws Exception {
        login();
        TopicActivity topic = open(TopicActivity.class, started(h -> TopicActivity.startActivity(h, "9999")));
        topic.showMoreMenuUI();
        click(dialogView(), "QQ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A picture picked through a provider that gives no file path is refused with a message. */
    @Test
    public void pictureWithoutPathIsRefused() throws Exception {
        login();
        KnowledgeHomeActivity home = open(KnowledgeHomeActivity.class, intent(KnowledgeHomeActivity.class));
        home.onActivityResult(KonwledgeBaseActivity.REQUEST_CODE_PICK_IMAGE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos.example/images/1")));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
    }

    /** Text copied while on the answer screen is still on the clipboard once the screen is left. */
    @Test
    public void clipCopiedWhileAnsweringIsKept() throws Exception {
        login();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "基站"));
        ActivityController<AnswerActivity> answer = Robolectric.buildActivity(AnswerActivity.class,
                started(h -> AnswerActivity.toActivity(h, "301", "202", false))).setup();
        cm.setPrimaryClip(ClipData.newPlainText("", "天线挂高"));
        answer.pause();
        assertEquals("天线挂高", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The page of the home's feed at this position (tabs' positions, as the fragments get them). */
    private static View page(KnowledgeHomeActivity home, int position) throws Exception {
        View[] page = new View[1];
        waitFor("the page at " + position, () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof KnowledgeFragment && f.getArguments().getInt("position") == position) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static int count(View v, String text) {
        int n = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    /** A button's label fits inside it and stands out from its background (a contrast of 2.5:1 or more). */
    private static void assertReads(View v) {
        TextView b = (TextView) v;
        assertTrue(b.getText() + " cut", b.getLayout() != null
                && b.getLayout().getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom());
        Bitmap back = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.WHITE);
        b.getBackground().setBounds(0, 0, b.getWidth(), b.getHeight());
        b.getBackground().draw(new Canvas(back));
        double a = luminance(back.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        double t = luminance(b.getCurrentTextColor());
        assertTrue(b.getText() + " unreadable", (Math.max(a, t) + 0.05) / (Math.min(a, t) + 0.05) >= 2.5);
    }

    private static double luminance(int color) {
        double l = 0;
        int[] parts = {Color.red(color), Color.green(color), Color.blue(color)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** An article's page shows its title, author and likes. */
    @Test
    public void articleShows() throws Exception {
        login();
        KnowledgeArticleDetailActivity a = open(KnowledgeArticleDetailActivity.class,
                started(h -> KnowledgeArticleDetailActivity.toActivity(h, "303")));
        waitText(a, "光纤熔接的五个要点");
        waitText(a, "已赞(1)");
    }

    /** The help board's locked questions are listed on the lock page. */
    @Test
    public void lockedHelpQuestionsListed() throws Exception {
        login();
        MyLockActivity a = open(MyLockActivity.class, started(h -> MyLockActivity.startActivity(h, true)));
        waitText(a, "园区食堂周末开放吗？");
        assertFalse(texts(a).contains("公司VPN连不上怎么办？"));
        click(a, "园区食堂周末开放吗？");
        Intent question = next(a);
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertTrue(question.getBooleanExtra("isMyHelp", false));
    }

    /** The to-answer pages list the board's questions. */
    @Test
    public void questionsToAnswerListed() throws Exception {
        login();
        AnswersPagerActivity a = open(AnswersPagerActivity.class, started(h -> AnswersPagerActivity.toActivity(h)));
        waitText(a, "5G基站的覆盖半径一般是多少？");
    }

    /** Typing a title suggests asked questions; a long enough title goes on to the description. */
    @Test
    public void titleSuggestsQuestionsAndGoesOn() throws Exception {
        login();
        QuestionTitleActivity a = open(QuestionTitleActivity.class, intent(QuestionTitleActivity.class));
        EditText title = a.findViewById(R.id.edit_question_name);
        title.setText("Excel");
        waitText(a, "Excel怎样批量合并多个工作表？");
        click(a, "Excel怎样批量合并多个工作表？");
        assertEquals(QuestionDetailActivity.class.getName(), next(a).getComponent().getClassName());
        title.setText("Excel怎样按部门拆分工作表");
        click(a, "下一步");
        Intent next = next(a);
        assertEquals(QuestionDescriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Excel怎样按部门拆分工作表?", next.getStringExtra("queTitle"));
    }
}
