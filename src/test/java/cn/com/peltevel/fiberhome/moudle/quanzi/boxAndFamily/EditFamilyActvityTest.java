package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;

public class EditFamilyActvityTest extends CircleTestBase {
    @Test
    public void friendInvitedToBeFamilyFromTheirProfile() throws Exception {
        login();
        QuanZiInfoDetailActivity profile = open(QuanZiInfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanZiInfoDetailActivity.class).putExtra("id", "10002"));
        waitFor("the profile's menu", () -> ((TitleView) profile.findViewById(R.id.titleView)).getLayRight().getChildCount() > 0);
        ((TitleView) profile.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        EditFamilyActvity family = next(profile);
        tap(family, "邀请");
        waitFor("the invitation sent", () -> texts(family).contains("已邀请"));
    }
}
