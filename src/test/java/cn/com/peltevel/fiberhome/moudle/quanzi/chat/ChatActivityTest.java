package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends CircleTestBase {
    @Test
    public void sentMessageShowsInTheConversationAndTheCircleList() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周五下午评审");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the message in the conversation", () -> texts(chat).contains("周五下午评审"));
        waitFor("the message as the circle's last one", () -> texts(list).contains("周五下午评审"));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    /** A GPS fix the device reports. */
    private static void gpsFix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Away from the company's sign places the place is named by the geocoder, and can be sent. */
    @Test
    public void locationIsPickedOnTheMapAndSent() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        gpsFix(30.55, 114.30);
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_location).performClick();
        LocationActivity locating = next(chat);
        LocationAjustActivity pick = next(locating);
        String place = "北纬30.5500°东经114.3000°附近";
        waitFor("the place, chosen", () -> texts(pick).contains(place) && !texts(pick).contains("正在搜索附近地点…"));
        tap(pick, "确定");
        returnResult(locating, pick);
        returnResult(chat, locating);
        waitFor("the place in the conversation", () -> texts(chat).contains(place));
    }

    /** A tall screen lets the circle list lay out the work circle's row. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void signInFromAWorkCircleShowsInTheChatTheStatisticsAndTheSignHelper() throws Exception {
        FragmentActivity list = openCircleList();
        // The company's sign places, as a login reply carries them (the app reads a place's
        // longitude field as its latitude), and a GPS fix inside the place.
        ResultMap.MapAddress place = new ResultMap.MapAddress();
        place.address = "光谷软件园";
        place.latitude = 114.41;
        place.longitude = 30.48;
        place.radius = 500;
        PreferenceUtils.setPrefString(list, Constant.SIGN_ADDRESS_LIST, GsonUtils.toJson(Collections.singletonList(place)));
        gpsFix(30.481, 114.411);

        tap(list, "市场部工作圈");
        ChatActivity chat = next(list);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor("the sign-in in the conversation", () -> texts(chat).contains("光谷软件园"));

        // as the chat's title menu opens the circle's info, whose sign statistics list the sign-in
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains("王强"));
        tap(info, "签到统计");
        QuanziSignStatisticsActivity stat = next(info);
        waitFor("today's sign-in", () -> texts(stat).contains("张伟")
                && "1".equals(((TextView) stat.findViewById(R.id.tv_sign_count)).getText().toString()));

        // the sign helper keeps it too: logged out, and in again in a new app process, the app pulls
        // it with the offline messages
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isAutoLogin", false);
        freshPuller();
        FragmentActivity again = openCircleList();
        waitFor("the pulled sign-in on the phone", () -> QuanZiController.groupMsgCount(2003L) > 0);
        tap(again, "签到小助手");
        GroupSignAssistantActivity helper = next(again);
        waitFor("the sign-in in the sign helper", () -> texts(helper).contains("光谷软件园"));
    }

    /** The picture viewer's "more" opens the grid of the chat's pictures; picking one offers to forward it. */
    @Test
    public void pictureGridOpensAndPicksAPicture() throws Exception {
        login();
        List<Chat> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("chat", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Chat c = new Chat();
            c.chatid = i + 1;
            c.fileurl = f.getPath();
            pictures.add(c);
        }
        PhotoActivity555 viewer = open(PhotoActivity555.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity555.class)
                .putExtra("position", 0).putExtra("isCompany", true).putExtra("urls", (Serializable) pictures));
        viewer.findViewById(R.id.more).performClick();
        QuanziImageGridActivity grid = next(viewer);
        GridView cells = grid.findViewById(R.id.gridview);
        waitFor("the pictures", () -> cells.getChildCount() == 2);
        tap(grid, "选择");
        cells.getChildAt(0).performClick();
        waitFor("the picked picture to forward", () -> texts(grid).contains("转发(1)"));
    }
}
