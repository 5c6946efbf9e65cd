package cn.com.peltevel.fiberhome.moudle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainpageFragment;
import cn.com.peltevel.fiberhome.moudle.me.NewMyFragment;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiMainFragment;

/**
 * The main screen: a bottom bar of three tabs (home page, circles with the contacts, me), each hosting its
 * part's main fragment. Extra "tabIndex" picks the tab to open on; "init" opens the first one;
 * otherwise it opens on {@link #sCurrentTab}, the tab last shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static int sCurrentTab = 0;

    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_quanzi, R.id.main_tab_me};
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private View myRedIcon;
    private long lastTabTap;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        myRedIcon = findViewById(R.id.main_my_red_icon);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("init")) {
            sCurrentTab = 0;
        }
        click(extras != null ? extras.getInt("tabIndex", sCurrentTab) : sCurrentTab);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                click(i);
            }
        }
    }

    /**
     * Shows tab {@code index}, making its fragment on first use. Tapping the home or circle tab
     * again scrolls its list up; the circle tab tapped twice quickly goes to the next unread.
     */
    public void click(int index) {
        if (index == sCurrentTab && fragments[index] != null && fragments[index].isVisible()) {
            long now = System.currentTimeMillis();
            if (index == 0) {
                ((MainpageFragment) fragments[0]).clickBottom();
            } else if (index == 1 && now - lastTabTap < 500) {
                ((QuanZiMainFragment) fragments[1]).doubleClickBottom();
            } else if (index == 1) {
                ((QuanZiMainFragment) fragments[1]).clickBottom();
            }
            lastTabTap = now;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new MainpageFragment() : index == 1 ? new QuanZiMainFragment()
                    : new NewMyFragment();
            ft.add(R.id.main_content, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        sCurrentTab = index;
    }

    /** The red dot on the "me" tab: unread messages or a new version. */
    public void isShowMyRedIcon(boolean show) {
        myRedIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
