package cn.com.peltevel.diag;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.me.MyMessage2Activity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.MyFavoriteListActivity;

public class AvatarDiagTest extends AppTestBase {
    static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "-"; } }
    static void dump(View v, String ind, StringBuilder o) {
        o.append(ind).append(v.getClass().getSimpleName()).append(" id=")
                .append(name(v))
                .append(" vis=").append(v.getVisibility()).append(" ").append(v.getWidth()).append("x").append(v.getHeight());
        if (v instanceof TextView) o.append(" '").append(((TextView) v).getText()).append("'");
        if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView.Adapter a = ((android.support.v7.widget.RecyclerView) v).getAdapter();
            o.append(" items=").append(a == null ? -1 : a.getItemCount()).append(" lm=").append(((android.support.v7.widget.RecyclerView) v).getLayoutManager());
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.Adapter a = ((android.widget.AdapterView) v).getAdapter();
            o.append(" items=").append(a == null ? -1 : a.getCount());
        }
        o.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", o);
    }

    @Test
    public void diag() throws Exception {
        login();
        MyMessage2Activity a = open(MyMessage2Activity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessage2Activity.class).putExtra("type", true));
        try { waitFor("x", () -> false); } catch (Throwable t) { }
        StringBuilder o = new StringBuilder(); dump(a.getWindow().getDecorView(), "", o); System.out.println("DUMP2\n" + o);
        MyFavoriteListActivity f = open(MyFavoriteListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFavoriteListActivity.class));
        try { waitFor("x", () -> false); } catch (Throwable t) { }
        o = new StringBuilder(); dump(f.getWindow().getDecorView(), "", o); System.out.println("DUMP3\n" + o);
    }
}
