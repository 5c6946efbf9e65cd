/*
 * Drives ZiXunSearchActivity: hot words load after opening, and a search starts InfoActivity with
 * the typed word. InfoActivity's results must include a matching item and exclude a non-matching
 * one. The second test sets the private "lists" field by reflection to seven words. It then
 * renders the seventh grid cell to check the adapter serves index 6.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response012;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

public class ZiXunSearchActivityTest extends AppTestBase {
    @Test
    public void searchShowsHotWordsThenTheMatchingNews() throws Exception {
        login();
        ZiXunSearchActivity a = open(ZiXunSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZiXunSearchActivity.class));
        waitFor("the hot words", () -> texts(a).contains("运动会"));
        ((EditText) a.findViewById(R.id.et_search)).setText("运动会");
        a.findViewById(R.id.zixun_search).performClick();
        // The search click starts InfoActivity rather than listing results itself. The recorded
        // intent is then built with setup() so the result screen runs.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        InfoActivity result = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        waitFor("the results", () -> texts(result).contains("春季运动会图集"));
        // An item that doesn't match the word must be absent from the results.
        assertFalse(texts(result).contains("食堂新菜单上线"));
    }

    @Test
    public void aSeventhHotWordIsShownToo() throws Exception {
        login();
        ZiXunSearchActivity a = open(ZiXunSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZiXunSearchActivity.class));
        waitFor("the hot words", () -> texts(a).contains("运动会"));
        List<Response012.HotWord> words = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            Response012.HotWord w = new Response012.HotWord();
            w.name = "热词" + i;
            words.add(w);
        }
        // getView is called right after with no change notice. The check therefore relies on the
        // adapter reading the list held in this field.
        field(ZiXunSearchActivity.class, "lists").set(a, words);
        GridView grid = (GridView) a.findViewById(R.id.hot_serach_content);
        // Index 6 is the seventh cell, counting from zero.
        TextView seventh = (TextView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.tv_hot_word);
        assertEquals("热词7", seventh.getText().toString());
    }
}
