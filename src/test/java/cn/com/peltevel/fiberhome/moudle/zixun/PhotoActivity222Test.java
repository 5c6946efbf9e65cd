package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;

public class PhotoActivity222Test extends AppTestBase {
    @Test
    public void newsPicturesAreFetchedAndPagedThrough() throws Exception {
        login();
        // As a picture in a news detail opens it (DetailsPhotos): the news id and the picture's place.
        PhotoActivity222 a = open(PhotoActivity222.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity222.class)
                .putExtra("newsId", "1003").putExtra("position", 0).putExtra("isCanComment", true).putExtra("isOpenFromTuJi", false));
        TextView index = (TextView) a.findViewById(R.id.page_index);
        waitFor("the pictures", () -> "1/3".equals(index.getText().toString()));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }
}
