package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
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

    /** A tall screen lets the circle list lay out the work circle's row. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void signInFromAWorkCircleShowsInTheChatAndTheCirclesStatistics() throws Exception {
        FragmentActivity list = openCircleList();
        // The company's sign places, as a login reply carries them (the app reads a place's
        // longitude field as its latitude), and a GPS fix inside the place.
        ResultMap.MapAddress place = new ResultMap.MapAddress();
        place.address = "光谷软件园";
        place.latitude = 114.41;
        place.longitude = 30.48;
        place.radius = 500;
        PreferenceUtils.setPrefString(list, Constant.SIGN_ADDRESS_LIST, GsonUtils.toJson(Collections.singletonList(place)));
        LocationManager lm = (LocationManager) list.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.481);
        fix.setLongitude(114.411);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        tap(list, "市场部工作圈");
        ChatActivity chat = next(list);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor("the sign-in in the conversation", () -> texts(chat).contains("光谷软件园"));

        // as the chat's title menu opens the circle's info, whose sign statistics list the sign-in
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains("王强"));
        tap(info, "签到统计");
        QuanziSignStatisticsActivity stat = next(info);
        waitFor("today's sign-in", () -> texts(stat).contains("张伟"));
        assertEquals("1", ((TextView) stat.findViewById(R.id.tv_sign_count)).getText().toString());
    }
}
