/*
 * Drives the personal sign-in screens through the Android UI under Robolectric: the month summary
 * and week chart, the day view reached from the record link, the export and share sheets, and the
 * ranking card with its cover picture. mySignin opens the summary screen and holds off until both
 * the week label and the day count have text, so later assertions read loaded data. forwarded
 * clicks an item in the most recent dialog, which must be the sheet that showMoreMenuUI opened
 * just before. It then reads the first redirect bean from the next started activity. csv fetches
 * an exported file through its URL, and readAll decodes it as UTF-8.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestSign;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectActivity;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My sign-ins: the month, a day's places, the export and share of them, and my ranking card. */
public class MySigninActivityTest extends AppTestBase {

    private static MySigninActivity mySignin() throws Exception {
        MySigninActivity a = open(MySigninActivity.class, new Intent(RuntimeEnvironment.getApplication(), MySigninActivity.class));
        TextView week = (TextView) a.findViewById(R.id.tv_week);
        TextView days = (TextView) a.findViewById(R.id.tv_normal_count);
        // Both labels are checked rather than one, so a caller never reads the day count while it
        // is still empty.
        waitFor("the week and the month", () -> week.getText().length() > 0 && days.getText().length() > 0);
        return a;
    }

    /** What the share or export sheet hands to the forward screen. */
    @SuppressWarnings("unchecked")
    private static RedirectHelper.RedirectContentBean forwarded(Activity a, int item) throws Exception {
        // Only works if the sheet is the latest dialog, so showMoreMenuUI must come right before;
        // the item id chooses export or share.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // A one-element array lets the lambda store what it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polled value is kept in
        // next rather than fetched a second time.
        waitFor("the forward screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The extra is a serialized list and only its first entry is used; this cast is why the
        // method suppresses unchecked warnings.
        return ((List<RedirectHelper.RedirectContentBean>) next[0].getSerializableExtra(RedirectActivity.KEY_REDIRECT_CHATS)).get(0);
    }

    @Test
    public void showsMyMonthAndWeek() throws Exception {
        login();
        MySigninActivity a = mySignin();
        assertEquals("张伟", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // Only the 天 suffix is checked, since the number depends on the sign-ins the server holds.
        assertTrue(((TextView) a.findViewById(R.id.tv_normal_count)).getText().toString().endsWith("天"));
        // the week chart spans the screen, so its seven day labels have room
        View chart = a.findViewById(R.id.brokenlineview);
        // A view's width is zero until layout has run, so the comparison below waits for a
        // laid-out chart.
        waitFor("the chart laid out", () -> chart.getWidth() > 0);
        // Equal to the decor view's width means the chart fills the screen horizontally.
        assertEquals(a.getWindow().getDecorView().getWidth(), chart.getWidth());
    }

    @Test
    public void statusBarIsWhiteOverTheWhiteTitle() throws Exception {
        login();
        assertEquals(Color.WHITE, mySignin().getWindow().getStatusBarColor());
    }

    @Test
    public void todaysSignInShowsOnTheDayAndIsExported() throws Exception {
        login();
        // a sign-in in work group g1, as the chat's sign message sends it
        RequestSign sign = new RequestSign();
        // These fields mirror what the chat's sign message posts; groupId ties the sign-in to work
        // group g1.
        sign.msgId = "SIGN_HUANXIN";
        sign.groupId = "g1";
        sign.position = "园区C座";
        // The callback only sets this flag on success, so a failed post never lets the wait below
        // pass.
        final boolean[] signed = new boolean[1];
        // The sign-in is posted straight through the network layer, not through any screen, so the
        // summary opened next must pick it up from the server.
        new YQNetWork(MyApplication.getApplication(), Servers.server_network_huanxin).postRequest(sign, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                signed[0] = true;
            }
        });
        waitFor("the sign-in", () -> signed[0]);

        MySigninActivity a = mySignin();
        // Exactly one counted day after the single sign-in, formatted as the number followed by 天.
        assertEquals("1天", ((TextView) a.findViewById(R.id.tv_normal_count)).getText().toString());
        a.findViewById(R.id.tv_sign_record).performClick();
        // The record link must start MySigninDateActivity; its intent is reused to open that
        // screen with the same extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MySigninDateActivity.class.getName(), next.getComponent().getClassName());
        MySigninDateActivity day = open(MySigninDateActivity.class, next);
        waitFor("today's places", () -> texts(day).contains("园区C座"));
        // The no-sign placeholder is hidden once the day has places to list.
        assertEquals(View.GONE, day.findViewById(R.id.ll_no_sign).getVisibility());
        // the calendar: a week a row
        GridView grid = (GridView) day.findViewById(R.id.grid_date);
        // More than seven children guarantees a second row exists to compare against.
        waitFor("the month laid out", () -> grid.getChildCount() > 7);
        // Children 0 and 6 share a top while child 7 sits lower, so the grid wraps after exactly
        // seven cells: one week per row.
        assertTrue(grid.getChildAt(6).getTop() == grid.getChildAt(0).getTop() && grid.getChildAt(7).getTop() > grid.getChildAt(0).getTop());

        // the day's export holds my sign-ins of that day, the month's those of the month
        day.showMoreMenuUI();
        String dayCsv = csv(forwarded(day, R.id.lay_knowledge_menu_export));
        // The other place must be absent, which shows the day export is limited to the chosen day.
        assertTrue(dayCsv, dayCsv.contains("张伟") && dayCsv.contains("园区C座") && !dayCsv.contains("园区A座"));
        a.showMoreMenuUI();
        String monthCsv = csv(forwarded(a, R.id.lay_knowledge_menu_export));
        // The month export must leave out another member's rows and a row dated outside the month.
        assertTrue(monthCsv, monthCsv.contains("园区C座") && !monthCsv.contains("李娜") && !monthCsv.contains("2024-05-06"));
    }

    private static String csv(RedirectHelper.RedirectContentBean file) throws Exception {
        // Asserts the forwarded chat has content type 9 before its fileurl is treated as the file
        // to download.
        assertEquals(9, file.chat.contenttype);
        try (InputStream in = new URL(file.chat.fileurl).openStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at end of stream; with a non-empty buffer a blocking stream does not
        // return 0 earlier, so stopping on anything not positive ends at the stream's end.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void sharedMonthOpensAsARecordCard() throws Exception {
        login();
        MySigninActivity a = mySignin();
        a.showMoreMenuUI();
        // The share-to-circle item yields a card whose customContent is JSON for a
        // QuanziShareModel.
        RedirectHelper.RedirectContentBean card = forwarded(a, R.id.lay_share_quanzi);
        ShareModel.QuanziShareModel model = GsonUtils.fromJson(card.customContent, ShareModel.QuanziShareModel.class);
        // Target type 9 with subtype 4 is the pair the chat's share card uses to open the sign
        // record dialog.
        assertEquals(9, model.targetType);
        assertEquals(4, model.targetSubType);
        // as the chat's share card opens it (ShareMsgViewHolder, sign-in type 4)
        SignDialogManager.showSignRecordDialog(a, model.content);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("张伟", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        String days = ((TextView) a.findViewById(R.id.tv_normal_count)).getText().toString();
        // The card shows the bare number: the screen's text with 天 removed, so 3天 on the screen
        // must read 3 on the card.
        assertEquals(days.replace("天", ""), ((TextView) d.findViewById(R.id.tv_normal_count)).getText().toString());
    }

    @Test
    public void myRankCardTakesAPicture() throws Exception {
        login();
        GetSignRankingsResponse.Personal me = new GetSignRankingsResponse.Personal();
        me.userid = "10001";
        me.name = "张伟";
        // The ranking card takes the person as a serializable extra named personal.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MySigninRankActivity.class).putExtra("personal", me);
        // Keeping the controller, rather than only the activity, allows newIntent to be delivered
        // to this same running instance.
        ActivityController<MySigninRankActivity> c = Robolectric.buildActivity(MySigninRankActivity.class, start).setup();
        MySigninRankActivity a = c.get();
        waitFor("the week", () -> ((TextView) a.findViewById(R.id.tv_week)).getText().length() > 0);
        // The default cover shows while no picture has been chosen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_default).getVisibility());

        // the picture picker hands its file back to the running card
        File pic = File.createTempFile("cover", ".jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // An 8 by 8 bitmap compressed as JPEG gives a real, decodable picture file for the
            // card to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picPath extra arrives through onNewIntent, as the picker would hand it back to the
        // running card.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), MySigninRankActivity.class).putExtra("picPath", pic.getPath()));
        waitFor("the picture set", () -> a.findViewById(R.id.view_default).getVisibility() == View.GONE);

        // A fresh instance from the same start intent also hides the default cover, so the picture
        // must have been stored, not just held by the first instance.
        MySigninRankActivity again = open(MySigninRankActivity.class, start);
        waitFor("the stored picture", () -> again.findViewById(R.id.view_default).getVisibility() == View.GONE);
    }
}
