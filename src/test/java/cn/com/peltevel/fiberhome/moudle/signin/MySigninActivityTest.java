package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MySigninActivityTest extends AppTestBase {
    @Test
    public void showsMyMonthAndWeek() throws Exception {
        login();
        MySigninActivity a = open(MySigninActivity.class, new Intent(RuntimeEnvironment.getApplication(), MySigninActivity.class));
        TextView week = (TextView) a.findViewById(R.id.tv_week);
        waitFor("the week", () -> week.getText().length() > 0);
        assertEquals("张伟", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_normal_count)).getText().toString().endsWith("天"));
    }
}
