/*
 * Drives ActivityDetailInfoActivity for each kind of activity, chosen by id. 3001 covers joining,
 * leaving, sharing and comments; 3002 a sign-up form; 3003 a text vote; 3004 a questionnaire; 3005
 * an exam and its department rates; 3006 a photo upload; 3008 a picture vote; 3999 an id the
 * server answers with an error. The helpers chain the screens: detail opens one id and waits for
 * its data, next waits for the started intent and checks its class, openNext opens that intent,
 * and find searches a view tree by text. Most tests end by reopening the detail to see that the
 * server kept the change, through the join button label or isJoin.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.redirect.RedirectActivity;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ExamActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ExamResultActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ExamResultReasonActivity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import cn.com.peltevel.fiberhome.moudle.activity.SignUpActivity;
import cn.com.peltevel.fiberhome.moudle.activity.SignUpListActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoByWenZiActivity;
import cn.com.peltevel.fiberhome.moudle.activity.TouPiaoResultActivity;
import cn.com.peltevel.fiberhome.moudle.activity.WenJuanActivity;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.UploadImgActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentArea;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity detail screen and the join screens it opens for each activity type. */
public class ActivityDetailInfoActivityTest extends AppTestBase {
    /**
     * Returns only once getResultMap is non-null, which is the point at which the tests treat the
     * details as loaded. Every later read of the screen in the callers relies on that wait.
     */
    private static ActivityDetailInfoActivity detail(String id) throws Exception {
        ActivityDetailInfoActivity a = open(ActivityDetailInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailInfoActivity.class).putExtra("activityId", id));
        waitFor("the details", () -> a.getResultMap() != null);
        return a;
    }

    /**
     * The join button is reached through a field of the NewCommentToolBar and not by its own id.
     * Its label is the state most tests check.
     */
    private static Button joinButton(Activity a) {
        return ((NewCommentToolBar) a.findViewById(R.id.comment_toolbar)).btn_bottom_join;
    }

    private static Intent next(Activity a, Class<?> expected) throws Exception {
        final Intent[] n = new Intent[1];
        // This waits instead of reading the intent once, because the screens start their next step
        // only after a server reply. The assignment inside the lambda keeps the intent that made
        // the check true, since Robolectric's getNextStartedActivity removes the intent it
        // returns.
        waitFor("the next screen", () -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openNext(Activity a, Class<T> expected) throws Exception {
        // Opening the exact intent the current screen started carries its extras into the next
        // screen, as the app would.
        return open(expected, next(a, expected));
    }

    @Test
    public void joinThenLeaveAnActivity() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3001");
        assertEquals("园区健步走", ((TextView) a.findViewById(R.id.tx_act_title)).getText().toString());
        assertEquals("我要参加", joinButton(a).getText().toString());
        // For 3001 joining is a single tap with no form. The label flips once the reply has come
        // back.
        joinButton(a).performClick();
        waitFor("joined", () -> "退出活动".equals(joinButton(a).getText().toString()));

        ActivityDetailInfoActivity again = detail("3001");
        assertEquals("退出活动", joinButton(again).getText().toString());
        joinButton(again).performClick();
        // Leaving goes through a dialog first; its confirm button is what sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("left", () -> "我要参加".equals(joinButton(again).getText().toString()));
        // A third detail, freshly loaded, shows that the leave was stored.
        assertEquals("我要参加", joinButton(detail("3001")).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareToACircleCarriesTheActivityCard() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3001");
        // The circle share opens the forward screen. The first entry of its redirect list carries
        // the activity card as JSON in customContent.
        a.findViewById(R.id.tv_circle).performClick();
        final Intent[] share = new Intent[1];
        waitFor("the forward screen", () -> (share[0] = shadowOf(a).getNextStartedActivity()) != null);
        RedirectHelper.RedirectContentBean card = ((List<RedirectHelper.RedirectContentBean>)
                share[0].getSerializableExtra(RedirectActivity.KEY_REDIRECT_CHATS)).get(0);
        ShareModel.QuanziShareModel model = GsonUtils.fromJson(card.customContent, ShareModel.QuanziShareModel.class);
        assertEquals("3001", model.targetId);
        // Only the end of the image url is compared, so the test does not fix its host part.
        assertTrue(model.imageUrl, model.imageUrl.endsWith("activity/3001.jpg"));
    }

    @Test
    public void signUpWithTheActivityFields() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3002");
        joinButton(a).performClick();
        SignUpActivity form = openNext(a, SignUpActivity.class);
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.layout_fields);
        // layout_fields holds one child per field the activity asks for. Activity 3002 has three,
        // and the first two are filled in as text fields.
        assertEquals(3, fields.getChildCount());
        ((EditText) fields.getChildAt(0)).setText("张伟");
        ((EditText) fields.getChildAt(1)).setText("13800000001");
        form.findViewById(R.id.btn_ok).performClick();
        SignUpListActivity list = openNext(form, SignUpListActivity.class);
        assertTrue(texts(list).contains("张伟"));
        list.findViewById(R.id.btn_ok).performClick();
        // Confirming the sign-up list returns to the detail with success set, and a reloaded
        // detail then shows the leave label.
        assertTrue(next(list, ActivityDetailInfoActivity.class).getBooleanExtra("success", false));
        assertEquals("退出活动", joinButton(detail("3002")).getText().toString());
    }

    @Test
    public void voteThenSeeTheResults() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3003");
        joinButton(a).performClick();
        TouPiaoByWenZiActivity vote = openNext(a, TouPiaoByWenZiActivity.class);
        ListView options = (ListView) vote.findViewById(R.id.activity_toupiao_mlistView);
        // The wait needs both three row views and an option text before any row can be clicked.
        waitFor("every option on the screen", () -> options.getChildCount() == 3 && texts(vote).contains("麻婆豆腐"));
        // The row view is fresh from the adapter, and performItemClick selects option 1 as a tap
        // would.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        vote.findViewById(R.id.activity_outdoor_commit).performClick();
        TouPiaoResultActivity result = openNext(vote, TouPiaoResultActivity.class);
        ListView rows = (ListView) result.findViewById(R.id.mlistview);
        // Footer rows are subtracted from the adapter count, so exactly four result rows must
        // remain besides the "50%" share.
        waitFor("the results", () -> texts(result).contains("清蒸鱼") && texts(result).contains("50%")
                && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 4);
    }

    @Test
    public void answerTheQuestionnaire() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3004");
        joinButton(a).performClick();
        WenJuanActivity q = openNext(a, WenJuanActivity.class);
        Button next = (Button) q.findViewById(R.id.btn_next);
        // Two pages of choice questions; on each, the first option is picked and the same next
        // button moves on.
        for (int page = 0; page < 2; page++) {
            ListView options = (ListView) q.findViewById(R.id.activity_wenjuan_mlistView);
            options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
            next.performClick();
        }
        ((EditText) q.findViewById(R.id.activity_wenjuan_question)).setText("多组织户外活动");
        // After the choice pages and the free-text answer, the same next button reads "提交" and
        // submits.
        assertEquals("提交", next.getText().toString());
        next.performClick();
        assertTrue(next(q, ActivityDetailInfoActivity.class).getBooleanExtra("success", false));
        // A finished questionnaire shows "已参加", not the leave label that a plain join gives.
        assertEquals("已参加", joinButton(detail("3004")).getText().toString());
    }

    @Test
    public void examIsScoredThenItsAnalysisOpens() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3005");
        joinButton(a).performClick();
        ExamActivity exam = openNext(a, ExamActivity.class);
        ViewGroup options = (ViewGroup) exam.findViewById(R.id.lay_options);
        // The options appear as CheckBoxes only once the questions have loaded.
        waitFor("the questions", () -> options.getChildCount() > 0);
        ((CheckBox) options.getChildAt(1)).setChecked(true);
        exam.findViewById(R.id.btn_next).performClick();
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(1)).setChecked(true);
        exam.findViewById(R.id.btn_next).performClick();
        ExamResultActivity result = openNext(exam, ExamResultActivity.class);
        TextView score = (TextView) result.findViewById(R.id.tx_total_score);
        View wrong = result.findViewById(R.id.btn_look_wrong), all = result.findViewById(R.id.btn_look_all);
        // handed in, the exam is over for the user: both buttons show, not the line that the analysis comes later
        waitFor("the score 50 and both buttons", () -> "50".equals(score.getText().toString())
                && wrong.isShown() && wrong.getHeight() > 0 && all.isShown() && all.getHeight() > 0);
        assertFalse(texts(result).contains("考试结束后可查看解析"));

        touch(result, wrong, 50);
        ExamResultReasonActivity wrongOnes = openNext(result, ExamResultReasonActivity.class);
        TextView wrongProgress = (TextView) wrongOnes.findViewById(R.id.tx_progress);
        // The wrong-answer analysis holds one question, "1 / 1". The full analysis opens on the
        // first of two, "1 / 2".
        waitFor("the wrong question's analysis", () -> "1 / 1".equals(wrongProgress.getText().toString())
                && texts(wrongOnes).contains("建议答案是 A,你的答案是 B."));
        touch(result, all, 50);
        ExamResultReasonActivity reasons = openNext(result, ExamResultReasonActivity.class);
        TextView progress = (TextView) reasons.findViewById(R.id.tx_progress);
        waitFor("the analysis", () -> "1 / 2".equals(progress.getText().toString())
                && texts(reasons).contains("建议答案是 A,你的答案是 B.") && texts(reasons).contains("解析"));
    }

    @Test
    public void examParticipationByDepartment() throws Exception {
        login();
        // as the exam detail's menu item "部门参与率" opens it
        ParticipantsRate4Actvity a = open(ParticipantsRate4Actvity.class, new Intent(RuntimeEnvironment.getApplication(),
                ParticipantsRate4Actvity.class).putExtra("activityId", "3005").putExtra("userId", "10001").putExtra("department", "研发部"));
        // Opened directly with the extras the menu item passes. The list must show both
        // departments and the "33%" rate.
        waitFor("the departments", () -> texts(a).contains("研发部") && texts(a).contains("33%") && texts(a).contains("市场部"));
    }

    @Test
    public void voteForAPicture() throws Exception {
        login();
        ActivityDetailInfoActivity a = detail("3008");
        joinButton(a).performClick();
        TouPiaoActivity vote = openNext(a, TouPiaoActivity.class);
        // The picture grid is the view tagged 0 inside the first child of toupiao_tupian_view.
        // Picture 1 is chosen by clicking the isselected mark in a row view taken from its
        // adapter.
        GridView grid = (GridView) ((ViewGroup) vote.findViewById(R.id.toupiao_tupian_view)).getChildAt(0).findViewWithTag(0);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.isselected).performClick();
        vote.findViewById(R.id.activity_outdoor_commit).performClick();
        TouPiaoResultActivity result = openNext(vote, TouPiaoResultActivity.class);
        // After this single vote the chosen picture must show "100%".
        waitFor("the results", () -> texts(result).contains("雪后园区") && texts(result).contains("100%"));
    }

    @Test
    public void uploadAPhotoToTheOnlineActivity() throws Exception {
        login();
        File photo = File.createTempFile("park", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the album: one picture in the media store
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new QueryOnlyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The row holds one value, the temp photo's path, so it fits a query that asks for
                // one column.
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{photo.getPath()});
                return c;
            }
        });
        ActivityDetailInfoActivity a = detail("3006");
        joinButton(a).performClick();
        XianShangActivity2 pick = openNext(a, XianShangActivity2.class);
        GridView grid = (GridView) pick.findViewById(R.id.gridview);
        // Tapping picture 0 selects it, and the next button must then show the count 1.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("下一步(1)", ((TextView) pick.findViewById(R.id.iamge_next)).getText().toString());
        pick.findViewById(R.id.iamge_next).performClick();
        UploadImgActivity upload = openNext(pick, UploadImgActivity.class);
        ((EditText) upload.findViewById(R.id.uplaod_title)).setText("园区一角");
        ((EditText) find(upload.findViewById(R.id.xianshang_addview), null)).setText("湖边");
        // The submit control is found by its label anywhere in the window.
        find(upload.getWindow().getDecorView(), "提交").performClick();
        assertTrue(next(upload, ActivityDetailInfoActivity.class).getBooleanExtra("success", false));
        // After the upload the reloaded detail must report the user as joined.
        assertTrue(detail("3006").getResultMap().isJoin);
    }

    @Test
    public void theDetailShowsItsMemberCountAndComments() throws Exception {
        login();
        // a comment on the activity, sent as the comment screen sends it
        CommentListActivity list = open(CommentListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("targetId", "3001").putExtra("targetType", "1").putExtra("userId", "10001").putExtra("showCommentArea", true));
        CommentArea area = Robolectric.buildActivity(CommentArea.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("周六见");
        area.findViewById(R.id.btn_send).performClick();
        waitFor("the comment to be sent", area::isFinishing);

        ActivityDetailInfoActivity a = detail("3001");
        View members = a.findViewById(R.id.lay_count_member_wrapper);
        TextView count = (TextView) a.findViewById(R.id.tx_count_member);
        // The member wrapper must be visible and the count must read exactly "1人".
        waitFor("the member count", () -> members.isShown() && "1人".equals(count.getText().toString()));
        // The comment block is looked up inside lay_act_comment, and its content wrapper must be
        // shown along with the comment text.
        View comments = a.findViewById(R.id.lay_act_comment).findViewById(R.id.lay_content_wrapper);
        waitFor("the comment", () -> comments.isShown() && texts(a).contains("周六见"));
    }

    @Test
    public void likeAndCircleTapsAfterAFailedLoadDoNothing() throws Exception {
        login();
        ActivityDetailInfoActivity a = open(ActivityDetailInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailInfoActivity.class).putExtra("activityId", "3999"));
        // The error toast marks the failed load. After it the detail holds no data, so the like
        // and circle taps must start no screen.
        waitFor("the server's answer", () -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.tv_zan_count).performClick();
        a.findViewById(R.id.tv_circle).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void voteScreensWithoutTopicsOpenAndIgnoreSubmit() throws Exception {
        login();
        TouPiaoActivity pictures = open(TouPiaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), TouPiaoActivity.class)
                .putExtra("activityId", "3008").putExtra("selectcount", "1"));
        // Opened straight with no topic list, the picture vote screen must add no views to its
        // container.
        assertEquals(0, ((ViewGroup) pictures.findViewById(R.id.toupiao_tupian_view)).getChildCount());
        TouPiaoByWenZiActivity words = open(TouPiaoByWenZiActivity.class, new Intent(RuntimeEnvironment.getApplication(), TouPiaoByWenZiActivity.class)
                .putExtra("list", new ArrayList<Topic>()).putExtra("activityId", "3003").putExtra("selectcount", "1"));
        touch(words, words.findViewById(R.id.activity_outdoor_commit), 50);
        // Idling the main looper lets any posted work from the touch run before the check that
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(words).getNextStartedActivity());
    }

    /** The view showing {@code text}, or the first text field when it is null. */
    private static View find(View v, String text) {
        // With a null text the match is any EditText; otherwise it is a TextView whose text equals
        // it. A Button is a TextView, so buttons match by their label too.
        if (text == null ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The search is depth-first in child order. A view that is not a ViewGroup skips the loop
        // and returns null unless it matched above.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
