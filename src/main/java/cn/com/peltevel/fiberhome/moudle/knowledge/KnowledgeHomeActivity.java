/*
 * Hosts the knowledge home screen: a tab strip over a ViewPager of KnowledgeFragment pages, plus
 * shortcut buttons for search, asking, answering and writing. The isMyHelp intent extra picks one
 * of two setups, with different tab titles, page kinds, write-button text and server endpoints.
 * The fragments call back into operateAnswerBtn after each load, and the tab-change listener uses
 * the fragments' admin flags to enable or disable the answer button. A speak-state request at
 * start fills the static isSilent flag, which gates the ask and write actions.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QRY_SPEAK_BY_USER;
import cn.com.peltevel.fiberhome.http.response.QrySpeakByUserResponse;
import cn.com.peltevel.fiberhome.moudle.assistance.AssistEntranceActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswersPagerActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.ArticleDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.MyFollowActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTitleActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 知道  首页
 */

public class KnowledgeHomeActivity extends KonwledgeBaseActivity implements View.OnClickListener {

    /**
     * Tab titles. They are replaced in each initView and also give the pager its page count.
     */
    private static String[] TITLE =null;
    private PagerSlidingTabStrip tabs;
    private ViewPager viewpager;
    private TextView text_write;
    private List<KnowledgeFragment> fragments = new ArrayList<>();
    /**
     * Filled by getSpeakState. Being static, it keeps its previous value, or false, until the
     * reply arrives.
     */
    public static boolean isSilent;//是否被禁言
    /**
     * Set to the selected tab index plus one on each page change.
     */
    public static int menuId = 1;//当前界面（最热，最新，话题）
    /**
     * Read from the intent in initView. The fragments and item holders read it to choose the mode.
     */
    public boolean isMyHelp;
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, KnowledgeHomeActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context,boolean isMyHelp) {
        Intent intent = new Intent(context, KnowledgeHomeActivity.class);
        intent.putExtra("isMyHelp",isMyHelp);
        context.startActivity(intent);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_home;
    }

    @Override
    protected void initView() {
        // Defaults to false, the regular knowledge mode, when the extra is missing.
        isMyHelp=getIntent().getBooleanExtra("isMyHelp",false);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.addRightDrawableMenu(this, R.drawable.icon_nav_myfollow_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFollowActivity.startActivity(KnowledgeHomeActivity.this,isMyHelp);
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        text_write = (TextView) findViewById(R.id.text_write);
        // The titles and fragments are added in matching order, 3 and 3 or 2 and 2, because
        // getCount uses the title count while getItem indexes the fragment list. In the regular
        // mode the first tab is the hottest feed (2) and the second is the newest (1).
        if(!isMyHelp){
            TITLE = new String[]{"议热点", "看最新", "聊话题"};
            fragments.add(KnowledgeFragment.getInstance(2));
            fragments.add(KnowledgeFragment.getInstance(1));
            fragments.add(KnowledgeFragment.getInstance(3));
            text_write.setText("写文章");
            titleView.setTitle("星河知道");
        }else{
            TITLE = new String[]{"师兄帮帮我", "维权服务"};
            fragments.add(KnowledgeFragment.getInstance(1));
            fragments.add(KnowledgeFragment.getInstance(2));
            text_write.setText("帮扶申请");
            titleView.setTitle("我要求助");
        }
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps up to two pages on each side alive, which covers every tab here. Each
        // fragment therefore keeps its loaded list while the user swipes.
        viewpager.setOffscreenPageLimit(2);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        tabs.setViewPager(viewpager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position=1，为最新的页面,position=2,为话题
                menuId = position + 1;
                 // On the second tab in isMyHelp mode, the answer button is disabled when that
                 // tab's fragment has no admin flag. Otherwise it is enabled.
                 if(isMyHelp && position == 1&& !fragments.get(position).isAdmin()==true){
                     getViewById(R.id.view_answer).setEnabled(false);
                }else {
                     getViewById(R.id.view_answer).setEnabled(true);
                 }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * 我要求助界面的维权服务点击申请时没有权限，不能进
     */
    public void operateAnswerBtn(boolean flag){
        // Only the second tab in isMyHelp mode uses the flag. Any other state turns the button
        // back on.
        if(isMyHelp && viewpager.getCurrentItem()==1){//我要求助界面的维权服务
            getViewById(R.id.view_answer).setEnabled(flag);
        }else {
            getViewById(R.id.view_answer).setEnabled(true);
        }
    }
    @Override
    protected void initData() {
        // The speak-state request is sent before the click handlers are attached. The handlers can
        // still run before it returns and then read the old isSilent value.
        getSpeakState();
        getViewById(R.id.search_layout).setOnClickListener(this);
        getViewById(R.id.view_question).setOnClickListener(this);
        getViewById(R.id.view_answer).setOnClickListener(this);
        getViewById(R.id.view_write).setOnClickListener(this);
    }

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
            // The modulo keeps the index within the title array.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        KnowledgeActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnowledgeActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void onClick(View v) {
        // Every destination except the assistance entrance receives the isMyHelp flag in this
        // bundle.
        Bundle b = new Bundle();
        b.putBoolean("isMyHelp", isMyHelp);
        switch (v.getId()) {
            case R.id.search_layout://搜索
                IntentUtil.goToActivity(context, SearchKnowledgeActivity.class, b);
                break;
            case R.id.view_question://提问 （问的是问题，答的是文章）
                // Silenced users see a notice dialog instead of the question editor.
                if (isSilent) {
                    DialogUtil.showGagDialog(this);
                } else {
                    IntentUtil.goToActivity(context, QuestionTitleActivity.class,b);
                    overridePendingTransition(R.anim.bottom_in,0);
                }
                break;
            case R.id.view_answer://回答
                IntentUtil.goToActivity(context, AnswersPagerActivity.class,b);
                break;
            case R.id.view_write://写文章
                if (isSilent) {
                    DialogUtil.showGagDialog(this);
                } else {
                    // In isMyHelp mode the write button opens the assistance entrance without the
                    // bundle.
                    if(isMyHelp){
                        IntentUtil.goToActivity(context, AssistEntranceActivity.class);
                    }else {
                        IntentUtil.goToActivity(context, ArticleDescriptionActivity.class,b);
                    }
                    overridePendingTransition(R.anim.bottom_in,0);
                }
                break;
        }
    }

    private void getSpeakState() {
        QRY_SPEAK_BY_USER request = new QRY_SPEAK_BY_USER();
        String url ;
        // In isMyHelp mode the query goes to the bbs server with its own message id and bbsType 2.
        // Otherwise the request's message id is left as it was.
        if(isMyHelp){
            url = Servers.server_network_bbs;
            request.msgId = "QRY_BBS_SPEAK_BY_USER";
            request.bbsType = 2;
        }else{
            url = Servers.server_network_knowledge  ;
        }
       final YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<QrySpeakByUserResponse>() {
            @Override
            public void onSuccess(QrySpeakByUserResponse response) {
                // Only a successful reply updates isSilent. An error leaves the previous value in
                // place.
                isSilent = response.resultMap.isSilent;
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public QrySpeakByUserResponse parse(String jsonStr) {

                return GsonUtils.fromJson(jsonStr, QrySpeakByUserResponse.class);
            }
        });
    }
}
