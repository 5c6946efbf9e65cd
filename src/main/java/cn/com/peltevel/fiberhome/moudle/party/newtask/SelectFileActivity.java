/*
 * Lets the user pick attachments from three tabs (documents, videos, images), each backed by a
 * fragment in a ViewPager, while this activity keeps the one shared selection list. Selection
 * changes come in through update(), which also refreshes the confirm and preview buttons, and
 * isSelected() answers whether an item is already chosen. Pull-to-refresh forwards to every
 * fragment along with the current page index, and stopRefresh() ends it. Confirming posts an
 * AttachFileEvent carrying the selection on EventBus and closes the screen; previewing opens
 * PhotoActivity222 with the URLs of selected items whose contenttype is 2.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件文件列表
 *
 */
public class SelectFileActivity extends BaseActivity  implements View.OnClickListener{

    /**
     * Tab titles in the same order as the fragments added in initView; getCount uses this length,
     * so the fragments list must hold at least three entries.
     */
    private static final String[] TITLE = new String[] { "文档", "视频", "图片" };

    private PtrFrameLayout mPtrFrameLayout;
    private LinearLayout itemview;
    private ViewPager viewpager;

    private View view_line_1,view_line_2,view_line_3;

    private TextView tv_sure,tv_scan;

    //已经选择的文件
    private ArrayList<Chat> selectAttachements = new ArrayList<Chat>();

    /**
     * Shared by the pager adapter and the refresh handler; filled once in initView in tab order:
     * document, video, image.
     */
    private List<FileBaseFragment> fragments = new ArrayList<FileBaseFragment>();

    /**
     * Read from the "limit" intent extra; this class only stores it and exposes it through
     * getLimit, it does not cap the selection itself.
     */
    private int limit;
    /**
     * Entry point that puts limit into the intent so that initView can read it back.
     */
    public static void startActivity(Context activity, int limit) {
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.putExtra("limit", limit);
        activity.startActivity(intent);}

    public int getLimit() {
        return limit;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_selectfile;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // Defaults to 0 when the activity was started without the extra.
        limit = getIntent().getIntExtra("limit",0);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        itemview = (LinearLayout)findViewById(R.id.itemview);
        view_line_1 =findViewById(R.id.view_line_1);
        view_line_2 =findViewById(R.id.view_line_2);
        view_line_3 =findViewById(R.id.view_line_3);

        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        header.setPadding(0, BaseUtils.dip(this, 15), 0, 0);
        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests itemview instead of the content argument, so whether a pull can start
                // depends on itemview's scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, itemview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every fragment is told to refresh and receives the visible page index, not only
                // the fragment on screen; the refresh indicator stays until stopRefresh() is
                // called.
                for(FileBaseFragment temp:fragments){
                    temp.refresh(viewpager.getCurrentItem());
                }
            }
        });
        tv_sure = (TextView)findViewById(R.id.tv_sure);
        tv_scan = (TextView)findViewById(R.id.tv_scan);
        tv_sure.setOnClickListener(this);
        tv_scan.setOnClickListener(this);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps all three pages alive, so switching tabs does not destroy a fragment
        // or its state.
        viewpager.setOffscreenPageLimit(2);

        DocumentFragment mainFragment = new DocumentFragment();
        fragments.add(mainFragment);

        VideoFragment session = new VideoFragment();
        fragments.add(session);

        ImageFragment contact = new ImageFragment();
        fragments.add(contact);

        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);

        SlidingTabLayout mIndicator = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mIndicator.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        mIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        mIndicator.setDistributeEvenly(true);
        mIndicator.setViewPager(viewpager);

        mIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return 0xffff0000;
            }
        });

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The preview button is shown only on the image tab (position 2); the two other
                // tabs hide it but keep its space.
                if (position == 0 || position == 1) {
                    tv_scan.setVisibility(View.INVISIBLE);
                }else{
                    tv_scan.setVisibility(View.VISIBLE);
                }
                if(position == 0){
                    view_line_1.setVisibility(View.VISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                }else if(position == 1){
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.VISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                }else if(position == 2){
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(View.INVISIBLE);
                    view_line_3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The event carries the selection list itself along with type 4; finish() follows, so the
        // post happens before this screen closes.
        if (v.getId() == R.id.tv_sure) {
            Event.AttachFileEvent event = new Event.AttachFileEvent();
            event.data = selectAttachements;
            event.type = 4;
            EventBus.getDefault().post(event);
            finish();
        }else if (v.getId() == R.id.tv_scan) {
            // Only entries with contenttype 2 are previewed: with three items selected and one of
            // them of type 2, a single URL is sent; nothing opens when none qualify.
            if (selectAttachements.size() == 0) {
                return;
            }
            List<String> urls = new ArrayList<String>();
            for(Chat temp:selectAttachements){
                if(temp.contenttype==2){
                    urls.add(ResServer.getAbsResUrl(temp.fileurl, false));
                }
            }
            if(urls.size()==0){
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("isCanComment", false);
            bundle.putSerializable("urls", (Serializable) urls);
            bundle.putBoolean("isOpenFromTuJi", false);
            bundle.putBoolean("requstData", false);
            IntentUtil.goToActivity(this, PhotoActivity222.class, bundle);
        }
    }

    /**
     * Adds or removes chat and then redraws both buttons. The contains checks rely on Chat
     * equality and prevent duplicates. With two items selected the confirm text becomes "确定(2)" in
     * dark text and enabled; with none it is plain "确定", greyed and disabled. The preview button
     * is enabled only while at least one selected item has contenttype 2.
     */
    public void update(boolean isSelect,Chat chat ) {
        if(isSelect){
            if(!selectAttachements.contains(chat)){
                selectAttachements.add(chat);
            }
        }else{
            if(selectAttachements.contains(chat)){
                selectAttachements.remove(chat);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("确定");
        if (selectAttachements.size() > 0) {
            sb.append("(");
            sb.append(String.valueOf(selectAttachements.size()));
            sb.append(")");
            tv_sure.setEnabled(true);
            tv_sure.setTextColor(0xff333333);
        } else {
            tv_sure.setEnabled(false);
            tv_sure.setTextColor(0xffcccccc);
        }
        tv_sure.setText(sb.toString());
        int count = 0;
        for(Chat temp:selectAttachements){
            if(temp.contenttype==2){
                count ++;
            }
        }
        tv_scan.setTextColor(count>0?0xff333333:0xffcccccc);
        tv_scan.setEnabled(count>0);
    }

    /**
     * Matches by Chat equality, the same test update() uses, so both agree on what counts as
     * selected.
     */
    public boolean isSelected(Chat contact){
        return this.selectAttachements.contains(contact);
    }

    /**
     * Serves the fragments by position from the shared list; the titles come from TITLE.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE even if a position reaches its length.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

    }

    /**
     * Disabling the frame turns off pull-to-refresh; this pair of methods lets other code switch
     * it on and off.
     */
    public void setSwipeEnabledTrue() {
        mPtrFrameLayout.setEnabled(true);
    }

    public void setSwipeEnabledFalse() {
        mPtrFrameLayout.setEnabled(false);
    }

    public void stopRefresh() {
        // The null check covers calls made before initView has assigned the frame.
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Reports the current number of selected attachments.
     */
    public int getSelectAttachSize() {
        return selectAttachements.size();
    }

}
