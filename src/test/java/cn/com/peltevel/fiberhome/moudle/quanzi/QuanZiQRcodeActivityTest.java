package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivityTest;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.moudle.login.WelcomeActivity;
import cn.com.peltevel.fiberhome.util.CaptureResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A circle's QR card: the code names the circle and its type, and scanning it joins the circle. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuanZiQRcodeActivityTest extends CircleTestBase {
    private static String code(QuanZiQRcodeActivity card) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.quan_qr_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** As the IM group info screen opens it. */
    @Test
    public void qrCardCarriesTheCircle() throws Exception {
        login();
        String id = GroupInfoActivityTest.createGroup(2, "市场部工作圈", "10002");
        GroupInfoActivity info = open(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("groupId", id));
        waitFor("the circle's info", () -> texts(info).contains("市场部工作圈"));
        info.findViewById(R.id.quan_erweima_view).performClick();
        QuanZiQRcodeActivity card = next(info);
        assertTrue(texts(card), texts(card).contains("市场部工作圈"));
        String code = code(card);
        assertTrue(code, code.startsWith(id + "#2"));
    }

    /** As a circle of the circle list opens it from its info screen; another user scans it and joins. */
    @Test
    public void cardOfACircleFromTheListLetsAnotherUserJoinByScanning() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2002"));
        waitFor("the circle's members", () -> texts(info).contains("全部圈成员(2)"));
        tap(info, "圈二维码");
        QuanZiQRcodeActivity card = next(info);
        assertTrue(texts(card), texts(card).contains("周末羽毛球"));
        String code = code(card);
        assertEquals("2002#5", code);

        // 王强, not in this circle, scans the card and lands in its chat
        loginAs("13800000013");
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureResult.handleResult(scanner, code);
        waitFor("the join", () -> "加入圈子成功:周末羽毛球".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = Shadows.shadowOf(scanner).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("userId"));

        // the circle's owner side: the server counts him in
        loginAs(MOBILE);
        QuanZiInfoActivity again = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2002"));
        waitFor("the new member", () -> texts(again).contains("全部圈成员(3)") && texts(again).contains("王强"));
    }

    /** A member leaves the circle and joins it again by its card; at the app's next start its join notice brings the circle back to his list. */
    @Test
    public void circleLeftAndJoinedAgainByItsCardComesBackToTheList() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2002"));
        waitFor("the circle's members", () -> texts(info).contains("全部圈成员(2)"));
        tap(info, "删除并退出");
        tapDialog("确定");
        waitFor("the circle to leave the list", () -> !texts(list).contains("周末羽毛球"));
        CaptureResult.handleResult(list, "2002#5");
        waitFor("the join", () -> "加入圈子成功:周末羽毛球".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NewChatActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // the app started again, logged in: the welcome screen, then the main screen
        freshPuller();
        FragmentActivity main = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        waitFor("the circle back in the list", () -> texts(main).contains("周末羽毛球"));
    }
}
