package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentArea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommentListActivityTest extends AppTestBase {

    /** As the activity detail's comment button opens it (action 102: with the input shown). */
    private static CommentListActivity comments(boolean showCommentArea) {
        return open(CommentListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("targetId", "3001").putExtra("targetType", "1").putExtra("userId", "10001")
                .putExtra("showCommentArea", showCommentArea));
    }

    @Test
    public void postedCommentComesBackInTheActivityComments() throws Exception {
        login();
        CommentListActivity a = comments(true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentArea.class.getName(), next.getComponent().getClassName());
        CommentArea area = Robolectric.buildActivity(CommentArea.class, next).setup().get();
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("周六见，不见不散");
        area.findViewById(R.id.btn_send).performClick();
        waitFor("the comment to be sent", area::isFinishing);
        waitFor("the comment in the list", () -> texts(a).contains("周六见，不见不散"));

        CommentListActivity again = comments(false);
        waitFor("the comment from the server", () -> texts(again).contains("周六见，不见不散"));
    }

    /** A picture picked through a document provider, which gives no file path, is refused with a toast. */
    @Test
    public void pictureWithoutAFilePathIsRefused() throws Exception {
        login();
        CommentArea area = Robolectric.buildActivity(CommentArea.class, shadowOf(comments(true)).getNextStartedActivity()).setup().get();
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
        shadowOf(area).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
    }
}
