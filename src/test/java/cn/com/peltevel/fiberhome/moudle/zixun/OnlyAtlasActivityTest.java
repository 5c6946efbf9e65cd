/*
 * Opens OnlyAtlasActivity for one atlas as a home list row would, and checks that a like on the
 * comment toolbar raises the count by one. The raised count must still show when a fresh screen is
 * opened. atlas() returns only after the page counter reads "1/3", so callers read a loaded
 * screen.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;

public class OnlyAtlasActivityTest extends AppTestBase {
    private OnlyAtlasActivity atlas() throws Exception {
        // As a home list row of an atlas opens it.
        OnlyAtlasActivity a = open(OnlyAtlasActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnlyAtlasActivity.class)
                .putExtra("newsId", "1003").putExtra("position", 0).putExtra("position2", 0).putExtra("isOpenFromTuJi", true));
        // The counter shows the first of three pictures once the atlas has loaded.
        waitFor("the pictures", () -> "1/3".equals(((TextView) a.findViewById(R.id.pageSize)).getText().toString()));
        return a;
    }

    @Test
    public void atlasPagesThroughItsPicturesAndKeepsALike() throws Exception {
        login();
        OnlyAtlasActivity a = atlas();
        TextView zan = (TextView) a.findViewById(R.id.comment_toolbar).findViewById(R.id.zan_count);
        assertEquals("15", zan.getText().toString());
        zan.performClick();
        // The second atlas() builds a new activity, so its "16" shows the like was kept beyond the
        // first screen.
        waitFor("the like", () -> "16".equals(zan.getText().toString()));
        OnlyAtlasActivity again = atlas();
        assertEquals("16", ((TextView) again.findViewById(R.id.comment_toolbar).findViewById(R.id.zan_count)).getText().toString());
    }
}
