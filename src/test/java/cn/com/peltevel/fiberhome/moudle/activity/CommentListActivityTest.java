/*
 * Exercises the comment list of activity 3001 in four ways: posting through the input screen it
 * opens, refusing a picked picture that has no file path, showing a comment with four pictures,
 * and keeping rows unique when a refresh follows loading a second page. Each test logs in first.
 * Comments are seeded either through the CommentArea screen or directly through MyHttpUtils.post
 * with a Request039 built by comment. The list is then checked through its shown texts or its
 * private list1 field.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request039;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentArea;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentListActivityTest extends AppTestBase {

    /** As the activity detail's comment button opens it (action 102: with the input shown). */
    private static CommentListActivity comments(boolean showCommentArea) {
        // Both callers that pass true then read CommentArea with getNextStartedActivity. The list
        // screen is expected to start that input screen as soon as it opens with showCommentArea
        // set.
        return open(CommentListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("targetId", "3001").putExtra("targetType", "1").putExtra("userId", "10001")
                .putExtra("showCommentArea", showCommentArea));
    }

    @Test
    public void postedCommentComesBackInTheActivityComments() throws Exception {
        login();
        CommentListActivity a = comments(true);
        // The input screen is built from the very intent the list started, so any extras the list
        // passed on reach it as they would in the app.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentArea.class.getName(), next.getComponent().getClassName());
        CommentArea area = Robolectric.buildActivity(CommentArea.class, next).setup().get();
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("周六见，不见不散");
        area.findViewById(R.id.btn_send).performClick();
        // The input screen finishing marks the send as done. The first list is then expected to
        // show the comment without being reopened.
        waitFor("the comment to be sent", area::isFinishing);
        waitFor("the comment in the list", () -> texts(a).contains("周六见，不见不散"));

        // A fresh list opened without the input screen shows that the comment was stored by the
        // server and not only added to the first screen's rows.
        CommentListActivity again = comments(false);
        waitFor("the comment from the server", () -> texts(again).contains("周六见，不见不散"));
    }

    /** A picture picked through a document provider, which gives no file path, is refused with a toast. */
    @Test
    public void pictureWithoutAFilePathIsRefused() throws Exception {
        login();
        CommentArea area = Robolectric.buildActivity(CommentArea.class, shadowOf(comments(true)).getNextStartedActivity()).setup().get();
        // Each query to this authority returns one row with only a display name column. No file
        // path can be resolved from a uri under it.
        ShadowContentResolver.registerProviderInternal("docs.example", new QueryOnlyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
                c.addRow(new Object[]{"park.jpg"});
                return c;
            }
        });
        area.findViewById(R.id.lay_comment_album).performClick();
        Intent picker = shadowOf(area).getNextStartedActivityForResult().intent;
        // Feeds the album pick back as if the user chose a document under that authority. The
        // screen must answer with the failure toast instead of attaching the picture.
        shadowOf(area).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
    }

    /** A comment on activity 3001, sent to the server as the comment screen sends it. */
    private static void comment(String content, List<String> images) throws Exception {
        Request039 request = new Request039();
        request.msgId = "APP039";
        request.targetId = "3001";
        request.targetType = "1";
        request.userId = "10001";
        request.content = content;
        request.imageUrl = images;
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read. Only success sets it, so a failed post leaves the wait unmet.
        final boolean[] sent = new boolean[1];
        MyHttpUtils.post(false, Servers.server_network, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                sent[0] = true;
            }
        });
        waitFor("the comment " + content, () -> sent[0]);
    }

    @Test
    public void aCommentWithFourPicturesShows() throws Exception {
        login();
        // The four image names are sent as plain strings with the comment; the test uploads no
        // files for them.
        comment("四张照片", Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg"));
        CommentListActivity a = comments(false);
        waitFor("the comment in the list", () -> texts(a).contains("四张照片"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefreshAfterLoadingMoreShowsEachCommentOnce() throws Exception {
        login();
        // Twenty-one comments are one more than the 20 rows the first page is expected to hold, so
        // reaching the end must fetch exactly one more.
        for (int i = 1; i <= 21; i++) {
            comment("第" + i + "条", null);
        }
        CommentListActivity a = comments(false);
        // Reads the screen's private list1 by reflection and keeps that reference, so the waits
        // below all inspect this one list object.
        List<Comment> rows = (List<Comment>) field(CommentListActivity.class, "list1").get(a);
        waitFor("the first page", () -> rows.size() == 20);
        ListView list = (ListView) a.findViewById(R.id.comment_list2);
        // Selecting the last row is the scroll that is expected to load the second page.
        list.setSelection(list.getCount() - 1);
        waitFor("the second page", () -> rows.size() == 21);
        // The current first row is kept so the next wait can tell that the reload happened: either
        // row 0 is a different object, or the list has grown past 21.
        Comment top = rows.get(0);
        // as deleting a reply asks for it
        EventBus.getDefault().post(new Event.RefreshCommentEvent());
        waitFor("the list reloaded", () -> rows.get(0) != top || rows.size() > 21);
        Set<String> seen = new HashSet<>();
        // Each seeded text is distinct, from "第1条" to "第21条". A Set.add that returns false
        // therefore means the refresh left the same comment in the list twice.
        for (Comment c : rows) {
            assertTrue(c.content + " twice", seen.add(c.content));
        }
    }
}
