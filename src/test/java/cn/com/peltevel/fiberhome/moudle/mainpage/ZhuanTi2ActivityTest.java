package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ZhuanTiActivity;

import static org.junit.Assert.assertEquals;

public class ZhuanTi2ActivityTest extends AppTestBase {
    @Test
    public void topicShowsItsSectionsAndOpensTheirNews() throws Exception {
        login();
        // As an activity page opens a related topic: the topic's news id only.
        ZhuanTiActivity a = open(ZhuanTiActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZhuanTiActivity.class).putExtra("newsId", "1004"));
        waitFor("the sections", () -> texts(a).contains("安全动态") && texts(a).contains("相关通知") && texts(a).contains("消防演练视频"));
        ListView list = (ListView) a.findViewById(R.id.data_list);
        // the second tab moves the list to its section
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lay)).getChildAt(0)).getChildAt(1).performClick();
        waitFor("the second section", () -> texts(a).contains("五月学习安排通知"));
        // rows: section title, 1005, section title, 1002 (after the header picture)
        list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(InfoDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("newsId"));
    }
}
