package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SuggestionPublishActivityTest extends AppTestBase {

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps 添加 where a finger would, picks one picture in the picker and waits for it in the cell before 添加. */
    public static void addPicture(Activity a) throws Exception {
        GridView grid = a.findViewById(R.id.gridview);
        waitFor("添加 drawn", () -> !a.getWindow().getDecorView().isLayoutRequested() && grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.feedback_item_add).isShown()
                && grid.getChildAt(0).findViewById(R.id.feedback_item_add).getHeight() > 0);
        touch(a, grid.getChildAt(0).findViewById(R.id.feedback_item_add), 50);
        Intent[] started = new Intent[1];
        waitFor("the picker", () -> (started[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        Intent picker = started[0];
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), picker.getComponent().getClassName());
        pickPhoto(a, picker);
        waitFor("the picture before 添加", () -> grid.getChildCount() == 2
                && grid.getChildAt(0).findViewById(R.id.feedback_item_img).isShown()
                && grid.getChildAt(0).findViewById(R.id.feedback_item_img).getHeight() > 0
                && grid.getChildAt(0).findViewById(R.id.feedback_item_del).isShown()
                && grid.getChildAt(1).findViewById(R.id.feedback_item_add).isShown());
    }

    /** The sent picture addresses (or keys, read as the app reads them): one, a picture the server has. */
    public static void assertPictureSent(List<String> sent) throws Exception {
        assertEquals(1, sent.size());
        try (InputStream in = new URL(ResServer.getAbsResUrl(sent.get(0))).openStream()) {
            assertNotNull(sent.get(0), BitmapFactory.decodeStream(in));
        }
    }

    /** A suggestion with a picture added through 添加 is sent with the uploaded picture and shows in my list. */
    @Test
    public void publishedSuggestionIsInMyList() throws Exception {
        login();
        SuggestionPublishActivity a = open(SuggestionPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestionPublishActivity.class));
        ((EditText) a.findViewById(R.id.edit)).setText("增加班车班次");
        ListView types = (ListView) a.findViewById(R.id.listview);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        addPicture(a);
        withText(a.getWindow().getDecorView(), a.getString(R.string.confirm2)).performClick();
        waitFor("sent", a::isFinishing);
        assertPictureSent((List<String>) field(SuggestionPublishActivity.class, "imageList").get(a));

        MineSuggestionActivity mine = open(MineSuggestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineSuggestionActivity.class).putExtra("isChairman", false));
        waitFor("my list", () -> texts(mine).contains("增加班车班次"));
    }
}
