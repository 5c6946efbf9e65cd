package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.me.SettingActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;

public class SignInChatTest extends CircleTestBase {
    @Test
    public void signInTheCircleShowsThereAndInTheSignAssistantsRanking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device is at the office; the settings chose the AMap locator.
        PreferenceUtils.setPrefInt(app, SettingActivity.MAP_TYPE, 2);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5052);
        here.setLongitude(114.4018);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor("the sign in the conversation", () -> chat.findViewById(R.id.lay_sign) != null);

        tap(list, "签到小助手");
        GroupSignAssistantActivity assistant = next(list);
        assistant.findViewById(R.id.tx_rank).performClick();
        android.content.Intent[] rank = new android.content.Intent[1];
        waitFor("the ranking", () -> (rank[0] = Shadows.shadowOf(assistant).getNextStartedActivity()) != null);
        assertEquals("SigninRankActivity", rank[0].getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }
}
