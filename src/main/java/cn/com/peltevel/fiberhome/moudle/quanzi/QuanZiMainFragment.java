/*
 * Hosts a two-page ViewPager, with the circle feed at index 0 and the contact list at index 1,
 * under a title bar whose plus/close button opens a drop-down popup menu. Most menu rows start the
 * activity class stored in their view tag; the scan row starts CaptureActivity for a result, and
 * onActivityResult passes the returned "result" string to CaptureResult. A red dot on the contacts
 * tab is driven by the "pref_new_contact" preference and by RedDotEvent posts through EventBus,
 * which stays registered from onCreate to onDestroy. onCreateView must run before
 * onActivityCreated, because the adapter, page listener and red-dot check all use the views found
 * there.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.AddContactsActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.PlusAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanZiMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared with FragmentAdapter as the same list object, so entries the adapter replaces in
     * instantiateItem are the ones clickBottom and doubleClickBottom cast and call.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private ViewPager mViewpager;
    private TextView tv_message;
    private TextView tv_contacts;
    private View view_constacts;
    private TitleView titleView;

    private ActionView viewAction;//右侧菜单按钮,用来展开/折叠弹出菜单
    private PopupWindow popRightMenu;//右侧按钮弹出小菜单,里面包含了各个子菜单
    /**
     * Red dot on the contacts tab, toggled by checkRedDot, resetRedDot and RedDotEvent.
     */
    private View icon_contacts;

    private final Action drawerAction = new PlusAction();//点击右上角初始按钮，形状是加号
    /**
     * Shown while the popup is open; onDismiss swaps back to drawerAction.
     */
    private final Action closeAction = new CloseAction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quanzi_main, container, false);
        mViewpager = (ViewPager) view.findViewById(R.id.quanzi_viewpager);
        titleView = (TitleView) view.findViewById(R.id.titleView);
        viewAction = new ActionView(getActivity());
        // A 42dp square button with 8dp padding on each side leaves 42 - 2*8 = 26dp for the drawn
        // icon.
        int w = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int p = BaseUtils.dip(8);
        viewAction.setPadding(p, p, p, p);
        viewAction.setColor(Color.WHITE);
        viewAction.setAction(drawerAction);


        // Opening swaps the icon to the close shape, drops the popup below the button and dims the
        // window to alpha 0.7; onDismiss later restores alpha 1.
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);

                //显示阴影
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
            }
        });


        // Inflated without a parent because it becomes the PopupWindow content; each row's tag
        // holds the Class that onPopActClickListener launches.
        View menus = LayoutInflater.from(getActivity()).inflate(R.layout.pop_activity_detail_menu_56, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu1.setTag(AddContactsActivity.class);
        viewMenu1.setText("添加好友");
        viewMenu1.setOnClickListener(onPopActClickListener);

        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        // The tag is set, but this row has its own listener that starts the scanner for a result
        // with request code 1 so onActivityResult receives the scanned text.
        viewMenu2.setTag(CaptureActivity.class);

        viewMenu2.setText("扫一扫");
        viewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent,1);
                popRightMenu.dismiss();
            }
        });

        TextView viewMenu3 = (TextView) menus.findViewById(R.id.tx_pop_menu_3);
        viewMenu3.setTag(AddLifeQuanziActivity.class);
        viewMenu3.setText("创建生活圈");
        viewMenu3.setOnClickListener(onPopActClickListener);

        TextView viewMenu5 = (TextView) menus.findViewById(R.id.tx_pop_menu_5);
        viewMenu5.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu5.setText("查找班车圈");
        viewMenu5.setOnClickListener(onPopActClickListener);

        // Row 4 is visible only when the session's enterCompany() is true, and row 5 only when
        // createWorkQZ() is true.
        if (!UserSession.session().enterCompany()) {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.VISIBLE);
        }

        if (!UserSession.session().createWorkQZ()) {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.GONE);
        } else {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.VISIBLE);
        }

        // Outside touches are enabled together with a transparent background drawable, so that a
        // tap outside the popup closes it.
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs however the popup closes: a row click, an outside touch or onPause. The
                // button is made unclickable for 200 ms, then re-enabled and the window alpha
                // reset to 1. The getActivity() check covers the fragment being detached before
                // the delay ends.
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewAction != null) {
                            viewAction.setClickable(true);
                        }
                        if (getActivity() != null) {
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 1f;
                            getActivity().getWindow().setAttributes(lp);
                        }
                    }
                }, 200L);
            }
        });
        // The button is placed in the title bar's right-hand menu area.
        titleView.addRightMenu(viewAction);

        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_contacts = (TextView) view.findViewById(R.id.tv_contacts);
        icon_contacts = view.findViewById(R.id.icon_contacts);
        view_constacts = view.findViewById(R.id.view_constacts);
        // Both tabs route to onClick, which switches pages by view id.
        tv_message.setOnClickListener(this);
        view_constacts.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps the list at two pages if onActivityCreated runs again; otherwise it
        // would grow to four.
        mFragmentList.clear();
        mFragmentList.add(new QuanZiFragment());
        mFragmentList.add(new ContactListFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mViewpager.setAdapter(mFragmentAdapter);
        // Only onPageSelected acts. It restyles both tabs for the new page, and selecting page 1
        // also clears the red dot.
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tv_message.setTextColor(getResources().getColor(R.color.quanzi_tab_text_selected));
                    tv_message.setBackgroundResource(R.drawable.tab_left_selected);
                    tv_contacts.setTextColor(getResources().getColor(R.color.quanzi_tab_text_unselected));
                    view_constacts.setBackgroundResource(R.drawable.tab_right);
                } else if (position == 1) {
                    tv_message.setTextColor(getResources().getColor(R.color.quanzi_tab_text_unselected));
                    tv_message.setBackgroundResource(R.drawable.tab_left);
                    tv_contacts.setTextColor(getResources().getColor(R.color.quanzi_tab_text_selected));
                    view_constacts.setBackgroundResource(R.drawable.tab_right_selected);
                    resetRedDot();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the initial dot state from the stored preference.
        checkRedDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here fires onDismiss, so the plus icon and the full window alpha are restored
        // when leaving the screen.
        if (popRightMenu != null) {
            popRightMenu.dismiss();
        }
    }

    /**
     * Builds an Intent from the Class in the clicked view's tag, so it only works for rows whose
     * tag is set to an activity class.
     */
    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class<?> clazz = (Class<?>) v.getTag();
            final Intent intent = new Intent(getActivity(), clazz);
            startActivity(intent);
            popRightMenu.dismiss();
        }
    };


    /**
     * Pages come from the list passed in, so the page count always equals the list size.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // When fragments are recreated, the base class can return an existing fragment instead
            // of calling getItem. Writing it back keeps the list pointing at the attached
            // instance.
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onClick(View v) {
        // A tab click changes the page, and the resulting onPageSelected call handles the tab
        // styling.
        switch (v.getId()) {
            case R.id.tv_message:
                mViewpager.setCurrentItem(0);
                break;
            case R.id.view_constacts:
                mViewpager.setCurrentItem(1);
                break;

        }
    }

    /**
     * Forwards only while page 0 is showing; the null check covers calls made before onCreateView
     * has run.
     */
    public void clickBottom() {
        if (mViewpager != null && mViewpager.getCurrentItem() == 0) {
            ((QuanZiFragment) mFragmentList.get(0)).clickBottom();
        }
    }

    public void doubleClickBottom() {
        if (mViewpager != null && mViewpager.getCurrentItem() == 0) {
            ((QuanZiFragment) mFragmentList.get(0)).doubleClickBottom();
        }
    }

    /**
     * A stored value of 1 shows the dot. Any other value, including the default 0 when nothing is
     * stored, hides it.
     */
    private void checkRedDot() {
        if (icon_contacts != null) {
            if (PreferenceUtils.getPrefInt(getActivity(), "pref_new_contact", 0) == 1) {//1显示，2不显示
                icon_contacts.setVisibility(View.VISIBLE);
            } else {
                icon_contacts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换到联系人页后取消圆点
     */
    private void resetRedDot() {
        // Writes 2 ("hide") only when the dot is currently visible, so later visits to page 1 skip
        // the preference write.
        if (icon_contacts != null && icon_contacts.getVisibility() != View.GONE) {
            PreferenceUtils.setPrefInt(getActivity(), "pref_new_contact", 2);//1显示，2不显示
            icon_contacts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so RedDotEvent handlers are delivered over the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventType 1 shows the dot only while page 0 is selected, and eventType 2 hides it on either
     * page; other values are ignored. The preference is not updated here.
     */
    public void onEventMainThread(Event.RedDotEvent event) {
        if (mViewpager.getCurrentItem() == 0 && event.eventType == 1) {
            icon_contacts.setVisibility(View.VISIBLE);
        } else if (event.eventType == 2) {
            icon_contacts.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; a result code of 1 hands the
        // "result" extra string to CaptureResult.handleResult.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(getActivity(), result);

        }
    }
}
