/*
 * Tests the reply list of a news comment: from news 1006 the all-replies link opens the list,
 * where the comment is liked, replied to through the comment input screen and the reply deleted
 * again, which is checked on the server by reopening the news. It also checks that a reply draft
 * does not follow the user to another comment, and that two replies set into one reply view are
 * laid out one below the other.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentReplyListActivityTest extends AppTestBase {
    @Test
    public void allRepliesOfACommentShowAndAReplyIsAdded() throws Exception {
        login();
        InfoDetailsActivity news = open(InfoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1006").putExtra("isAtlas", false).putExtra("type", 1));
        waitFor("the comment and its replies", () -> texts(news).contains("查看全部3条回复"));
        ArrayList<View> more = new ArrayList<>();
        // The comment of news 1006 starts with 3 replies; the link text is searched across the
        // whole window.
        news.getWindow().getDecorView().findViewsWithText(more, "查看全部3条回复", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        Intent next = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(CommentReplyListActivity.class.getName(), next.getComponent().getClassName());
        CommentReplyListActivity replies = Robolectric.buildActivity(CommentReplyListActivity.class, next).setup().get();
        String t = texts(replies);
        // Both reply texts, the count and a reply from 王强 to 李娜 must show, with the three strings
        // of that line in that order.
        assertTrue(t, t.contains("新菜单的汤很好喝。") && t.contains("还有甜点吗？") && t.contains("3条回复")
                && t.contains("王强\n回复\n李娜"));
        TextView likes = (TextView) replies.findViewById(R.id.zan_count);
        likes.performClick();
        // One tap on the comment's like count must raise it to 3.
        waitFor("the comment's like", () -> "3".equals(likes.getText().toString()));
        // the tool bar replies to the comment shown on top
        replies.findViewById(R.id.comment_toolbar).findViewById(R.id.comment_btn).performClick();
        next = Shadows.shadowOf(replies).getNextStartedActivity();
        assertEquals(CommentArea.class.getName(), next.getComponent().getClassName());
        // The input screen is built from the recorded intent; sending must update the reply list
        // that is still open, to 4 replies.
        CommentArea area = Robolectric.buildActivity(CommentArea.class, next).setup().get();
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("周五有甜点");
        area.findViewById(R.id.btn_send).performClick();
        waitFor("the reply in the list", () -> texts(replies).contains("周五有甜点") && texts(replies).contains("4条回复"));
        // and deleted again from the same screen
        ArrayList<View> mine = new ArrayList<>();
        replies.findViewById(R.id.reply_lay).findViewsWithText(mine, "周五有甜点", View.FIND_VIEWS_WITH_TEXT);
        ((View) mine.get(0).getParent()).performLongClick();
        // Long-clicking the reply's row opens a popup with a delete entry, and the confirm dialog
        // sends the delete.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tx_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the reply gone", () -> !texts(replies).contains("周五有甜点"));
        InfoDetailsActivity again = open(InfoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1006").putExtra("isAtlas", false).putExtra("type", 1));
        // Reopening news 1006 must show 3 replies again, so the delete reached the server and not
        // only the list.
        waitFor("the reply deleted on the server", () -> texts(again).contains("查看全部3条回复"));
    }

    @Test
    public void aReplyDraftIsNotCarriedToAnotherComment() throws Exception {
        login();
        InfoDetailsActivity news = open(InfoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class)
                .putExtra("newsId", "1006").putExtra("isAtlas", false).putExtra("type", 1));
        // a reply to one comment is written, then left unsent
        CommentArea.reply(news, false, "1006", "2", "11", "李娜", "601", 0, 0);
        // The full pause, stop and destroy run ends the first screen as leaving it would, so
        // anything it keeps on the way is in place before the second reply opens.
        org.robolectric.android.controller.ActivityController<CommentArea> first =
                Robolectric.buildActivity(CommentArea.class, Shadows.shadowOf(news).getNextStartedActivity()).setup();
        ((EditText) first.get().findViewById(R.id.ed_comment_content)).setText("周五有甜点");
        first.pause().stop().destroy();
        // a reply to another comment of the same news starts empty
        CommentArea.reply(news, false, "1006", "2", "12", "王强", "602", 0, 1);
        CommentArea second = Robolectric.buildActivity(CommentArea.class, Shadows.shadowOf(news).getNextStartedActivity()).setup().get();
        // The second call only changes the target arguments, so the same news must open an empty
        // input box.
        assertEquals("", ((EditText) second.findViewById(R.id.ed_comment_content)).getText().toString());
    }

    @Test
    public void twoRepliesInOneReplyViewStandOneBelowTheOther() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CommentReplyView view = new CommentReplyView(host);
        // Both replies go into one view with index 0; the view is only attached and laid out
        // afterwards.
        for (String text : new String[]{"新菜单的汤很好喝。", "还有甜点吗？"}) {
            CommentReply reply = new CommentReply();
            reply.name = "李娜";
            reply.content = text;
            view.setCommentReply(reply, 0);
        }
        host.setContentView(view);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second child's top must not be above the first child's bottom, and the first child
        // must have a height, so overlapping rows and empty rows both fail.
        assertTrue(view.getChildAt(1).getTop() >= view.getChildAt(0).getBottom() && view.getChildAt(0).getBottom() > 0);
    }
}
