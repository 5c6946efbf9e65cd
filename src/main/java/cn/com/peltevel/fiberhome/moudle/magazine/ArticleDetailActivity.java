/*
 * Shows one article per page and lets the reader swipe between articles. The intent carries the
 * current id, an optional list of all ids and fromInfo. One MagazineFragment is built per id with
 * an "id" argument, the adapter serves them from the fragments list, and the pager opens at the
 * current id's index. When fromInfo is false, swiping past the ends is handled in one of two ways.
 * With several articles a page-state listener shows a toast on the last page or goes back from the
 * first. With one article a gesture detector reads horizontal drags. The share button builds a
 * ShareModel from the current fragment's article, and onActivityResult shows a result dialog for 2
 * s.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.ActicleDetailResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.mainpage.CommonNavWindow;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseActivity {
    /**
     * onActivityResult shows the result dialog only for request code 1, while the share screen is
     * opened with RedirectHelper.SHARE_REQUEST_CODE.
     */
    private static final int REQUEST_CODE_QUANZI_SHARE = 1;
    private ArrayList<String> ids;
    private LazyViewPager viewPager;
    private int position;
    /**
     * Cleared when a drag starts (state 1) and set on state 2, so at state 0 it tells whether that
     * gesture went beyond a plain drag.
     */
    private boolean misScrolled;
    private ActicleDetailResponse.Article article;
    private Handler handler = new Handler();
    private boolean fromInfo;
    /**
     * Index i in this list matches index i in ids and page i of the pager.
     */
    private List<MagazineFragment> fragments = new ArrayList<>();
    private String share_img;
    private Dialog dialog;
    private String favId;
    private String id;
    private GestureDetector mGestureDetector;

    /**
     * 启动文章详情
     *
     * @param context
     * @param id
     * @param ids       所有文章ID
     * @param fromInfo
     */
    public static void startActivity(Context context, String id, ArrayList<String> ids, boolean fromInfo) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("fromInfo", fromInfo);
        intent.putStringArrayListExtra("ids", ids);
        context.startActivity(intent);
    }

    /**
     * Returns the fromInfo extra read in initView.
     */
    public boolean getisShow() {
        return fromInfo;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        id = getIntent().getStringExtra("id");
        fromInfo = getIntent().getBooleanExtra("fromInfo", false);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        titleView.setRightDrawableMenu(this, R.drawable.ic_share__black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // The nav window appears only when fromInfo is false and the session's enterMagazine
        // returns true.
        if (!fromInfo) {
            if (UserSession.session().enterMagazine()) {
                CommonNavWindow.displayNav(this, 3);
            }
        }
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);
        ids = getIntent().getStringArrayListExtra("ids");
        // With no id list the pager gets a single page for the given id.
        if (ids == null) {
            ids = new ArrayList<>();
            ids.add(id);
        }
        // position ends at the last index whose entry equals id; it stays 0 when none matches, and
        // a null entry would throw.
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(id)) {
                position = i;
            }
            MagazineFragment fragment = new MagazineFragment();
            Bundle arguments = new Bundle();
            arguments.putString("id", ids.get(i));
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        FragmentPagerAdapter pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        if (!fromInfo) {
            if (ids.size() > 1) {
                // Only used for more than one article; a single page gets the gesture detector
                // instead.
                viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        System.out.println("state:" + state);
                        // The states are compared as plain numbers. Example: on page 0 the user
                        // drags right, states 1 then 0 arrive with misScrolled false, and
                        // onBackPressed runs. Setting misScrolled true at the end keeps a repeated
                        // idle state from acting again.
                        switch (state) {
                            case 1:
                                misScrolled = false;
                                break;
                            case 2:
                                misScrolled = true;
                                break;
                            case 0:
                                if (viewPager.getAdapter().getCount() > 1) {
                                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
                                        ToastUtil.showShort("已到最后一篇文章");
                                    }
                                    if (viewPager.getCurrentItem() == 0 && !misScrolled) {
                                        onBackPressed();
                                    }
                                    misScrolled = true;
                                }
                                break;
                        }
                    }
                });
            } else {
                initGestureDetector();
            }
        }

    }

    /**
     * Built once, and only for the single-article case; its presence makes dispatchTouchEvent feed
     * it every touch.
     */
    private void initGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    boolean isBack = false;
                    // Positive when the finger moves left. Example: e1.x 600 and e2.x 300 give
                    // 300, which is above 250; with a vertical change under 60 the toast shows and
                    // the event is consumed.
                    float mLastX = e1.getX() - e2.getX();
                    float mLastY = e1.getY() - e2.getY();


                    //移动距离
                    if (mLastX > 250 && Math.abs(mLastY) < 60) {
                        ToastUtil.showShort("已到最后一篇文章");
                        isBack = true;
                    } else {
                        // A rightward drag of more than 250 px that stays within 60 px vertically
                        // leaves the screen, but the event is not consumed.
                        if (e2.getX() - e1.getX() > 250 && Math.abs(mLastY) < 60) {
                            onBackPressed();
                        }
                    }

                    return isBack;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // When the detector consumes an event, super.dispatchTouchEvent is skipped and the
            // views below do not receive it.
            return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void displayTitle() {
        // Changes visibility only from the opposite state, so repeated calls have no effect.
        if (titleView != null && titleView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitle() {
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    private void showShareDialog() {
        // Takes the fragment on the visible page; getNewsInfo is null until that page has loaded
        // its article, and then only a toast is shown.
        article = fragments.get(viewPager.getCurrentItem()).getNewsInfo();
        if (article == null) {
            ToastUtil.showShort("数据获取中");
            return;
        }
        ShareModel model = new ShareModel();
        // 圈子分享消息体
        ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
        quanziModel.targetType = 1;// 目标类型
        quanziModel.targetSubType = 7;
        quanziModel.targetId = article.targetId;// 目标内容ID
        quanziModel.title = article.title;// 标题

        // 设置原始分享的链接
        model.setUrl(article.url);
        model.setTitle(article.title);
        share_img = article.titleimage;
        // Skipped when titleimage is empty or the literal text "null", in which case neither model
        // gets an image URL.
        if (!MyTextUtils.isEmpty(share_img) && !"null".equals(share_img)) {
            share_img = ResServer.getAbsResUrl(share_img);
            // The resolved URL goes through getAbsResUrl a second time with a flag that depends on
            // whether the session has company info.
            boolean isowner = UserSession.session().hasCompanyInfo();
            quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isowner);// 圈子分享的图片
            model.setImageUrl(ResServer.getAbsResUrl(share_img, !isowner));// 原始分享的图片
        }
        // 圈子分享模型
        model.quanziModel = quanziModel;
        RedirectHelper.intoRedirectForResult(this, model, RedirectHelper.SHARE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RedirectHelper sees every result first, and only then does this screen check its own
        // request code.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_QUANZI_SHARE) {
            // Assumes that a RESULT_OK reply with this code always carries extras with a "result"
            // int.
            Bundle bundle = data.getExtras();
            int result = bundle.getInt("result");
            // 1 shows the success dialog and calls ShareUtil.request, and 2 shows the failure
            // dialog. Any other value shows nothing, yet still schedules the dismiss, which closes
            // an earlier dialog if it is still showing.
            switch (result) {
                case 1:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
                    ShareUtil.request(this);
                    dialog.show();
                    break;
                case 2:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
                    dialog.show();
                    break;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Drops a pending dialog dismiss so that it cannot run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * PagerAdapter
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment, so each page keeps the same instance and its "id"
            // argument.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
