package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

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

    @Test
    public void publishedSuggestionIsInMyList() throws Exception {
        login();
        SuggestionPublishActivity a = open(SuggestionPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestionPublishActivity.class));
        ((EditText) a.findViewById(R.id.edit)).setText("增加班车班次");
        ListView types = (ListView) a.findViewById(R.id.listview);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        withText(a.getWindow().getDecorView(), a.getString(R.string.confirm2)).performClick();
        waitFor("sent", a::isFinishing);

        MineSuggestionActivity mine = open(MineSuggestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineSuggestionActivity.class).putExtra("isChairman", false));
        waitFor("my list", () -> texts(mine).contains("增加班车班次"));
    }
}
