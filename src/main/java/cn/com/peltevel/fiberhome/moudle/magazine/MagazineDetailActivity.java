/*
 * Shows a swipeable pager of article detail fragments, one per id in the incoming list, opened on
 * the requested article. The title's menu button opens a share/favorite menu built from the
 * current fragment's article and favorites id. The menu's clicks share to the circle feature or
 * add and remove a favorite. When not opened from info, swiping past the first article goes back
 * and swiping past the last shows a toast. For several articles this uses the pager's scroll
 * states; for a single article it uses a gesture detector on dispatched touches. Circle share
 * results arrive in onActivityResult and show a dialog that closes after two seconds.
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
import android.text.TextUtils;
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
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

public class MagazineDetailActivity extends BaseActivity {

    /**
     * Result handling in onActivityResult only runs for this request code.
     */
    private static final int REQUEST_CODE_QUANZI_SHARE = 1;
    /**
     * The index in this list matches the index in ids. The adapter serves pages from it, and the
     * menu code uses the pager's current item to pick the fragment.
     */
    private List<MagazineFragment> fragments = new ArrayList<>();

    private ArrayList<String> ids;
    private LazyViewPager viewPager;
    private int position;
    private String id;
    private String favId;
    private GestureDetector mGestureDetector;
    /**
     * This is set false when a drag starts and true when the pager settles. Reaching idle while it
     * is still false means the drag moved no page, which happens at either end of the list.
     */
    private boolean misScrolled;

    private ActicleDetailResponse.Article article;

    private MoreMenuUI moreOperUI;

    private String share_img;
    private Dialog dialog;
    private boolean fromInfo;

    /**
     * Passing null ids opens a pager with only the given article.
     */
    public static void startActivity(Context context, String id, ArrayList<String> ids, boolean fromInfo) {
        Intent intent = new Intent(context, MagazineDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("fromInfo", fromInfo);
        intent.putStringArrayListExtra("ids", ids);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

    }
    /**
     * Exposes the fromInfo flag read from the intent.
     */
    public boolean  getisShow() {
     return   fromInfo;
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        id = getIntent().getStringExtra("id");
        fromInfo = getIntent().getBooleanExtra("fromInfo", false);

        ShareSDK.initSDK(this);
        titleView.setRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // The navigation window is shown only when not opened from info and the session's
        // enterMagazine check returns true.
        if (!fromInfo && UserSession.session().enterMagazine()) {
            CommonNavWindow.displayNav(this, 3);
        }
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);

        ids = getIntent().getStringArrayListExtra("ids");
        // Without an id list, a one-item list is built, so position stays 0.
        if (ids == null) {
            ids = new ArrayList<>();
            ids.add(id);
        }

        for (int i = 0; i < ids.size(); i++) {

            // If id appears more than once, the last match wins; if it is absent, the pager opens
            // on page 0.
            if (ids.get(i).equals(id)) {
                position = i;
            }

            MagazineFragment fragment = new MagazineFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", ids.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);


        // Edge-swipe handling is skipped entirely when opened from info. Several pages use the
        // page-change listener; a single page has no pages to scroll, so it uses the gesture
        // detector instead.
        if (!fromInfo) {
            if (ids.size() > 1) {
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
                        // State 0 is idle, 1 is dragging and 2 is settling. A normal swipe onto
                        // the last page goes 1, 2, 0, so the flag is true at idle and no toast
                        // shows. Dragging against the last page with no movement goes from 1 to 0,
                        // so the toast shows.
                        switch (state) {
                            // idle
                            case 0:

                                if (viewPager.getAdapter().getCount() > 1) {

                                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                                        if (!misScrolled) {
                                            ToastUtil.showShort("已到最后一篇文章");
                                        }
                                    }

                                    // The same check on the first page leaves the activity instead
                                    // of showing a toast.
                                    if (viewPager.getCurrentItem() == 0) {
                                        if (!misScrolled) {
                                            onBackPressed();
                                        }
                                    }
                                    // Setting the flag after handling idle stops a later idle
                                    // state without a new drag from repeating the toast or the
                                    // back action.
                                    misScrolled = true;
                                }

                                break;
                            // dragging
                            case 1:
                                misScrolled = false;
                                break;
                            // settling
                            case 2:
                                misScrolled = true;
                                break;
                            default:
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
     * The detector is built only once and is used only from dispatchTouchEvent.
     */
    private void initGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    boolean ret = false;

                    // Example: a scroll from x=600 to x=300 with less than 60 px of vertical
                    // change is a 300 px left swipe, which passes the 250 px threshold, shows the
                    // toast and consumes the event.
                    if (motionEvent.getX() - motionEvent1.getX() > 250 && Math.abs(motionEvent.getY() - motionEvent1.getY()) < 60) {
                        ToastUtil.showShort("已到最后一篇文章");
                        ret = true;
                    } else if (motionEvent1.getX() - motionEvent.getX() > 250 && Math.abs(motionEvent.getY() - motionEvent1.getY()) < 60) {
                        onBackPressed();
                    }
                    return ret;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes an event, super is not called, so the views never receive
        // that event.
        return mGestureDetector != null ? (mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev)) : super.dispatchTouchEvent(ev);
    }

    /**
     * 显示标题
     */
    public void displayTitle() {
        // Both title methods only change visibility when the current state differs.
        if (titleView != null && titleView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 隐藏标题
     */
    public void hideTitle() {
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 显示分享窗
     */
    private void showShareDialog() {
        // The menu is created once and keeps the shared click listener.
        if (moreOperUI == null) {
            moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
        }

        // The article and favorites id are read again from the current fragment on each open. The
        // click listener uses these fields, and article can be null while the fragment is still
        // loading.
        article = fragments.get(viewPager.getCurrentItem()).getNewsInfo();
        favId = fragments.get(viewPager.getCurrentItem()).getFavoritesId();
        moreOperUI.setInnerShare(true);
        moreOperUI.setHideSave(true);
        moreOperUI.setShowShare(true);
        // True is passed only when the fragment has a non-empty favorites id.
        moreOperUI.setFavorite(TextUtils.isEmpty(favId) ? false : true);
        moreOperUI.show();
    }

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check comes before the article check, and the menu is closed on each
            // early return.
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }

            if (article == null) {
                ToastUtil.showShort("数据获取中");
                moreOperUI.dismiss();
                return;
            }

            // The fragment is captured here, so the favorite callbacks update the fragment that
            // was current at the click, even if the user pages away first.
            final MagazineFragment currentFragment = fragments.get(viewPager.getCurrentItem());
            switch (view.getId()) {
                case R.id.lay_share_quanzi:
                    ShareModel shareModel = new ShareModel();
                    ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
                    quanziModel.targetType = 6;
                    quanziModel.targetSubType = 7;
                    quanziModel.targetId = article.targetId;
                    quanziModel.title = article.title;
                    quanziModel.digest = article.author;

                    shareModel.setUrl(article.url);
                    shareModel.setTitle(article.title);
                    // An image is attached only when titleimage is neither empty nor the literal
                    // text "null".
                    if (!MyTextUtils.isEmpty(article.titleimage) && !"null".equals(article.titleimage)) {
                        share_img = ResServer.getAbsResUrl(article.titleimage);
                        boolean isHasCompanyInfo = UserSession.session().hasCompanyInfo();
                        // Both image URLs get the same flag, the inverse of hasCompanyInfo.
                        // share_img is already absolute here and goes through getAbsResUrl again.
                        quanziModel.imageUrl = ResServer.getAbsResUrl(share_img,!isHasCompanyInfo);
                        shareModel.setImageUrl(ResServer.getAbsResUrl(share_img,isHasCompanyInfo?false:true));
                    }
                    shareModel.quanziModel = quanziModel;
                    // The share is started with RedirectHelper's request code, and its result is
                    // passed to handleRedirectResult in onActivityResult.
                    RedirectHelper.intoRedirectForResult(MagazineDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);

                    break;

                case R.id.lay_favorite:
                    showLoadingDialog();
                    FavoriteHelper.setFavorite(14, article.targetId, article.title, new FavoriteHelper.FavoriteCallBack() {

                        @Override
                        public void onSuccess(String str) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(MagazineDetailActivity.this);
                            // The returned favorites id is stored in both the activity and the
                            // fragment, so the next menu open treats the article as a favorite.
                            favId = str;
                            currentFragment.setFavoritesId(str);
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;

                case R.id.lay_delfavorite:

                    showLoadingDialog();
                    // Deletion uses the favId read when the menu was opened; on success both
                    // copies are cleared.
                    FavoriteHelper.deleteFavorite(false,MagazineDetailActivity.this,true, favId, new FavoriteHelper.FavoriteCallBack() {

                        @Override
                        public void onSuccess(String str) {
                            dismissLoadingDialog();
                            ToastUtil.showShort("收藏取消成功");
                            favId = null;
                            currentFragment.setFavoritesId(null);
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
                default:
                    break;
            }
            // The menu closes right after the action starts, before any favorite callback arrives.
            moreOperUI.dismiss();
        }
    };


    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to RedirectHelper first, whatever its request code.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_QUANZI_SHARE) {
            // data is dereferenced without a null check when the result is OK. A value other than
            // 1 or 2 shows no dialog, but the delayed dismiss is still posted and acts on any
            // dialog left from before.
            int result = data.getExtras().getInt("result");//result回传 1-表示成功，2-表示失败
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
            // The dialog closes after 2000 ms if still showing. onDestroy removes this callback,
            // so it does not run on a destroyed activity.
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

    private Handler handler = new Handler();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the initSDK call in initView.
        ShareSDK.stopSDK(this);
        handler.removeCallbacksAndMessages(null);
    }
}
