package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswersPagerActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.MyFollowActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.mylock.MyLockActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTitleActivity;
import cn.com.peltevel.fiberhome.moudle.me.PeopleTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** A topic shows its questions; following it lists it among the user's followed topics. */
    @Test
    public void topicIsFollowed() throws Exception {
        login();
        TopicActivity topic = open(TopicActivity.class, started(h -> TopicActivity.startActivity(h, "204")));
        waitText(topic, "Excel怎样批量合并多个工作表？");
        MyFollowActivity before = open(MyFollowActivity.class, started(h -> MyFollowActivity.startActivity(h, false)));
        waitText(before, "5G网络");
        assertFalse(texts(before).contains("办公技巧"));
        topic.findViewById(R.id.bt_follow).performClick();
        waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        MyFollowActivity after = open(MyFollowActivity.class, started(h -> MyFollowActivity.startActivity(h, false)));
        waitText(after, "办公技巧");
    }

    /** A followed question's row opens the question; a long press on a followed topic unfollows it. */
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
        topic.performLongClick();
        click(dialogView(), "确定");
        View row = topic;
        waitFor("the topic unfollowed", () -> "+关注".contentEquals(((TextView) row.findViewById(R.id.bt_follow)).getText()));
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

    /** The author deletes an answer from its page's menu; the question no longer lists it. */
    @Test
    public void answerIsDeleted() throws Exception {
        login();
        Intent question = started(h -> QuestionDetailActivity.toActivity(h, "301", true));
        assertTrue(listsAnswer401(open(QuestionDetailActivity.class, question)));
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
