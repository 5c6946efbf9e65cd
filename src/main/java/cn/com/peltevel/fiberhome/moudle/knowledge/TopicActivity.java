/*
 * Displays one topic identified by the topicId extra: its header, a follow button, tabbed lists of
 * related content and a share menu. initData calls getTopicInfo, which posts TOPIC_DETAIL to the
 * bbs or knowledge server depending on isMyHelp. On success it fills the header, stores the follow
 * state and count, and builds the tab titles. Only then does it call initViewpager, which creates
 * the matching TopicFragments and attaches the tabs. The follow button and the share listener both
 * read the state saved by that success callback.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.FolderTextView;
import cn.com.peltevel.fiberhome.common.view.MyLinearLayout;
import cn.com.peltevel.fiberhome.common.view.widget.SlidingTabLayout;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TOPIC_DETAIL;
import cn.com.peltevel.fiberhome.http.response.GetTopicInfoResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.knowledge.follow.FollowUtils;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity {
    private AvatarTextImageView answer_details_userhead;
    private TextView answer_details_username, answer_details_time, answer_details_tag;
    private Button bt_follow;
    private String topicId;
    private ViewPager viewpager;
    private SlidingTabLayout slidingTabLayout;
    private FolderTextView tv_content;
    /**
     * Both stay null until getTopicInfo succeeds. The share listener and the parent-tag click
     * check for null before using them.
     */
    private GetTopicInfoResponse.Topic topic, parentTopic;
    /**
     * followId 0 means the topic is not followed; any other value is the id passed to
     * cancelFollow. mFollowCount starts from the server's followNum and is then adjusted locally
     * on each toggle.
     */
    private int mFollowCount, followId;
    private FragmentPagerAdapter adapter;
    private View view_line_1, view_line_2, view_line_3, view_parent_tag;
    /**
     * The tab adapter counts pages from title but takes pages from fragments. The two lists must
     * have the same length: 2 entries when isMyHelp is set, 3 otherwise.
     */
    private List<String> title = new ArrayList<>();
    private List<TopicFragment> fragments = new ArrayList<>();
    private boolean flag;
    private MyLinearLayout mylinearLayout;
    private boolean isMyHelp;
    private KnowledgeMoreMenuUI moreMenuUI;

    public static void startActivity(Context context, String topicId,boolean isMyHelp) {
        Intent i = new Intent(context, TopicActivity.class);
        i.putExtra("topicId", topicId);
        i.putExtra("isMyHelp",isMyHelp);
        context.startActivity(i);
    }

    /**
     * No isMyHelp extra is put, so initView reads the default false.
     */
    public static void startActivity(Context context, String topicId) {
        Intent i = new Intent(context, TopicActivity.class);
        i.putExtra("topicId", topicId);
        context.startActivity(i);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_topic;
    }

    @Override
    protected void initView() {
        topicId = getIntent().getStringExtra("topicId");
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        answer_details_userhead = (AvatarTextImageView) findViewById(R.id.answer_details_userhead);
        answer_details_username = (TextView) findViewById(R.id.answer_details_username);
        answer_details_time = (TextView) findViewById(R.id.answer_details_time);
        answer_details_tag = (TextView) findViewById(R.id.answer_details_tag);
        bt_follow = (Button) findViewById(R.id.bt_follow);
        mylinearLayout = (MyLinearLayout) findViewById(R.id.mylinearLayout);
        tv_content = (FolderTextView) findViewById(R.id.tv_content);
        // Once expanded, the content cannot collapse again. Each fold callback asks the enclosing
        // layout to recompute its height.
        tv_content.setCanFoldAgain(false);
        tv_content.setCallBack(new FolderTextView.MyCallback() {
            @Override
            public void callback() {
                mylinearLayout.updateHeight();
            }
        });

        view_parent_tag = findViewById(R.id.view_parent_tag);
        // Does nothing until a parent topic has been loaded.
        view_parent_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentTopic != null) {
                    ParentTopicActivity.startActivity(TopicActivity.this, parentTopic,isMyHelp);
                }
            }
        });

        bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A followId of 0 means follow; anything else means cancel with that id. The
                // button type 2 matches the one used in judgeFollow.
                if (followId == 0) {
                    FollowUtils.followType(TopicActivity.this, topicId, 2, bt_follow, false, new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int follow) {
                            // The count is changed locally rather than refetched. followId takes
                            // whatever value the callback returns, so the next click picks its
                            // branch from that value.
                            mFollowCount++;
                            updateFollowNum(mFollowCount);
                            followId = follow;
                            judgeFollow(follow);
                        }
                    },isMyHelp);
                } else {
                    FollowUtils.cancelFollow(TopicActivity.this, topicId, followId + "", new FollowUtils.OnFollowCallBack() {
                        @Override
                        public void callback(int follow) {
                            mFollowCount--;
                            updateFollowNum(mFollowCount);
                            followId = follow;
                            judgeFollow(follow);
                        }
                    }, isMyHelp);
                }
                // The result code is set on every click, before either request has answered.
                setResult(200);
            }
        });

        titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenuUI();
            }
        });

        view_line_1 = findViewById(R.id.view_line_1);
        view_line_2 = findViewById(R.id.view_line_2);
        view_line_3 = findViewById(R.id.view_line_3);

        viewpager = (ViewPager) findViewById(R.id.viewpager);

    }

    /**
     * Must run only after the success callback has filled title, because getCount returns title's
     * size. It adds fragments on each call.
     */
    private void initViewpager() {
        // A limit of 2 keeps every page of a three-tab layout attached while the user swipes.
        viewpager.setOffscreenPageLimit(2);

        // Tab types are 1, 2 and 3. The isMyHelp variant drops type 2 and hides its underline,
        // leaving two pages.
        if (isMyHelp) {
            view_line_2.setVisibility(View.GONE);
            fragments.add(TopicFragment.getInstance(1, topicId,isMyHelp));
            fragments.add(TopicFragment.getInstance(3, topicId,isMyHelp));
        }else {
            fragments.add(TopicFragment.getInstance(1, topicId,isMyHelp));
            fragments.add(TopicFragment.getInstance(2, topicId,isMyHelp));
            fragments.add(TopicFragment.getInstance(3, topicId,isMyHelp));
        }

        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator_knowledge_topic, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewpager);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }
        });
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    view_line_1.setVisibility(View.VISIBLE);
                    view_line_2.setVisibility(isMyHelp ? View.GONE : View.INVISIBLE);
                    view_line_3.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    view_line_1.setVisibility(View.INVISIBLE);
                    view_line_2.setVisibility(isMyHelp ? View.GONE :  View.VISIBLE);
                    view_line_3.setVisibility(isMyHelp ? View.VISIBLE: View.INVISIBLE);
                } else if (position == 2) {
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
        getTopicInfo();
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

    private void updateFollowNum(int followNum) {
        answer_details_time.setText(followNum + "人关注");
    }

    /**
     * The shared loading dialog is shown before posting and dismissed in onFinish, whatever the
     * outcome.
     */
    private void getTopicInfo() {
        final TOPIC_DETAIL reqObj = new TOPIC_DETAIL();
        reqObj.topicId = topicId;
        String url;
        if (isMyHelp){
            reqObj.msgId = "BBS_TOPIC_DETAIL";
            url = Servers.server_network_bbs;
        }else {
            url = Servers.server_network_knowledge;
        }
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, reqObj, new YQNetCallBack<GetTopicInfoResponse>() {
            @Override
            public void onSuccess(GetTopicInfoResponse getTopicInfoResponse) {
                topic = getTopicInfoResponse.resultMap.topic;
                mFollowCount = topic.followNum;
                parentTopic = topic.parentTopic;

                // The tag text and the clickable parent area appear only when the topic has a
                // parent. Otherwise the tag keeps its space while the click area is removed.
                if (parentTopic != null) {
                    view_parent_tag.setVisibility(View.VISIBLE);
                    answer_details_tag.setVisibility(View.VISIBLE);
                    answer_details_tag.setText(topic.parentTopic.name);
                } else {
                    answer_details_tag.setVisibility(View.INVISIBLE);
                    view_parent_tag.setVisibility(View.GONE);
                }
                answer_details_username.setText(topic.name);
                updateFollowNum(mFollowCount);
                // An empty or null remark hides the folding content view entirely.
                if (!TextUtils.isEmpty(topic.remark)) {
                    tv_content.setText(topic.remark);
                } else {
                    tv_content.setVisibility(View.GONE);
                }

                answer_details_userhead.setImage(TopicActivity.this, ResServer.getAbsResUrl(topic.icon, false),R.drawable.ic_default_avatar,6);
                // Each title is a label, a line break and the count in parentheses, for example
                // questionCount 5 gives the label followed by "(5)". The article tab is skipped
                // for isMyHelp, keeping the title count equal to the fragment count.
                title.add("全部问题" + "\n" + "(" + getTopicInfoResponse.resultMap.questionCount + ")");
                if (!isMyHelp) title.add("全部文章" + "\n" + "(" + getTopicInfoResponse.resultMap.articleCount + ")");
                title.add("最佳回答" + "\n" + "(" + getTopicInfoResponse.resultMap.bestCount + ")");
                // The server's followId sets the initial button state and later decides follow
                // versus cancel.
                followId = getTopicInfoResponse.resultMap.followId;
                judgeFollow(followId);
                initViewpager();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public GetTopicInfoResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetTopicInfoResponse.class);
            }
        });
    }

    /**
     * 关注按钮状态
     *
     * @param followId
     */
    private void judgeFollow(int followId) {
        // Only zero counts as not followed. Every other id shows the followed state.
        if (followId == 0) {
            FollowUtils.setFollowStatus(this,bt_follow,false,2);
        } else {
            FollowUtils.setFollowStatus(this,bt_follow,true,2);
        }
    }

    /**
     * Rebuilds the titles in the same order and rebinds the tab strip so the labels refresh.
     * slidingTabLayout is assigned only in initViewpager, so this depends on that having run.
     */
    public void update(int questionCount, int articleCount, int bestCount) {
        title.clear();
        title.add("全部问题" + "\n" + "(" + questionCount + ")");
        if (!isMyHelp) title.add("全部文章" + "\n" + "(" + articleCount + ")");
        title.add("最佳回答" + "\n" + "(" + bestCount + ")");
        slidingTabLayout.setViewPager(viewpager);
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
            // The modulo keeps the index inside title even if position exceeds its size.
            return title.get(position % title.size());
        }

        @Override
        public int getCount() {
            return title.size();
        }
    }

    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until the topic detail has loaded there is nothing to share, so the menu just
            // closes.
            if (topic == null) {
                moreMenuUI.dismiss();
                return;
            }
            boolean isCompany = UserSession.session().hasCompanyInfo();
            ShareModel model = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            // isMyHelp topics use target type 10, others use 7. Sub-type 4 matches the value
            // passed to getKnowledgeShareUrl below.
            quanziModel.targetType = isMyHelp ? 10 : 7;
            quanziModel.targetId = topicId;

            quanziModel.targetSubType = 4;
            String titleimage = Servers.share_applogo;
            // Whether the user has company info decides the second argument to getAbsResUrl for
            // the app logo. The same URL is set on both the in-app and the external share models.
            quanziModel.imageUrl = ResServer.getAbsResUrl(titleimage, !isCompany);
            quanziModel.title = topic.name;
            quanziModel.canshare = true;
            quanziModel.id = topicId;
            model.quanziModel = quanziModel;
            model.setTitle(topic.name);
            model.setImageUrl(ResServer.getAbsResUrl(titleimage, !isCompany));
            model.setUrl(CommonServer.getKnowledgeShareUrl(4, topicId));
            // The model is built before the view check. A click on any other id only dismisses the
            // menu.
            switch (v.getId()) {
                //圈子
                case R.id.lay_share_quanzi:
                    // The result returns through onActivityResult, which passes it on to
                    // RedirectHelper.
                    RedirectHelper.intoRedirectForResult(TopicActivity.this, model, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(model, TopicActivity.this);
                    break;
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(model, TopicActivity.this);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(model, TopicActivity.this);
                    break;
            }
            moreMenuUI.dismiss();
        }
    };

    public void showMoreMenuUI() {
        // Created on first use and reused, so the same listener handles every later showing.
        if (moreMenuUI == null) {
            moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
        }
        moreMenuUI.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, including the share request started from the menu.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
