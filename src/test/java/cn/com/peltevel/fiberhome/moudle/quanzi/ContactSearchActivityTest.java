package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.R;

/** Searching the company's people by name, as the contacts tab's search box opens it. */
public class ContactSearchActivityTest extends CircleTestBase {
    @Test
    public void foundColleagueOpensTheirProfile() throws Exception {
        login();
        ContactSearchActivity search = open(ContactSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactSearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        waitFor("the colleague found", () -> view(search, "李娜") != null);
        tap(search, "李娜");
        QuanZiInfoDetailActivity profile = next(search);
        waitFor("the colleague's profile", () -> texts(profile).contains("市场部"));
    }
}
