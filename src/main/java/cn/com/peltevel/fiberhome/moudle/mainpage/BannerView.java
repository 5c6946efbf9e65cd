/*
 * Shows up to five banners in a ViewPager that loops by offering many virtual pages. It advances
 * every five seconds while visible and opens a detail screen when a banner is tapped.
 * setBannerImgs feeds it: it trims the list, shows one indicator dot per banner, builds the shared
 * ImageViews and installs a fresh BannerAdapter. Each page position maps to a banner by position
 * modulo the banner count, and the same modulo picks the indicator, the auto-scroll step and the
 * tap target. scrollIndex is the shared current position: page selection and the auto-scroll
 * runnable write it, and a tap reads it.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */
public class BannerView extends FrameLayout {
    private ViewPager bannerPager;
    private List<ImageView> indicators;
    private float downX;
    private float downY;
    private BannerAdapter adapter;
    private int indCount;          //指示器总数
    /**
     * Number of virtual pages the adapter reports for two or more banners; the auto-scroll also
     * restarts from position 1 once scrollIndex passes it.
     */
    private static final int MAX_SCROOL_INDEX = 100000;
    /**
     * Current virtual page; its banner is scrollIndex modulo indCount, e.g. page 12 with 5 banners
     * is banner 2.
     */
    private int scrollIndex = 0;
    /**
     * Auto-scroll delay in milliseconds.
     */
    private static final long BANNER_UPDATE_INTERVAL = 5000;
    /**
     * Cap on banners shown, equal to the five indicator dots looked up in onFinishInflate.
     */
    private static final int MAX_PAGE_CNT = 5;
    /**
     * Largest movement, in pixels, between down and up that still counts as a tap.
     */
    private int clickDetalDis = 20;
    /**
     * Height of the strip at the bottom of a banner where a touch that starts there is not taken
     * as a tap.
     */
    private int unClickableDis = BaseUtils.dip(2);

    //数据源
    private List<Response007.BannerInfo> imgList;
    /**
     * Page views reused across virtual positions, rebuilt by initViews on each data change.
     */
    private List<ImageView> viewList;

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getY();
                    downY = event.getY();
                    // Returning false for a down in the bottom strip declines the gesture, so this
                    // listener does not process a tap for it.
                    if ((v.getHeight() - downY) < unClickableDis) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is an up that moved less than clickDetalDis from the down point; the
                    // true returned below consumes each event this listener takes.
                    if ((event.getY() - downX) < clickDetalDis && (event.getY() - downY) < clickDetalDis) {
                        clickProcess();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicators = new ArrayList<>();
        imgList = new ArrayList<>();
        viewList = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerPager = (ViewPager) findViewById(R.id.banner_pager);
        ImageView indicator = (ImageView) findViewById(R.id.banner_1);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_2);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_3);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_4);
        indicators.add(indicator);
        indicator = (ImageView) findViewById(R.id.banner_5);
        indicators.add(indicator);
        // Keeps scrollIndex in step with swipes so the auto-scroll continues from the page the
        // user chose, and lights the matching dot; e.g. page 7 with 3 banners lights dot 1.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                scrollIndex = i;
                setBannerIndicator(i % indCount);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Advances one page and reposts itself, so one pending call drives the rotation; with fewer
     * than two banners it neither moves nor reposts, and only onVisibilityChanged starts it again.
     */
    private Runnable updateIndex = new Runnable() {
        @Override
        public void run() {
            if (indCount >= 2) {
                if (scrollIndex > MAX_SCROOL_INDEX) {
                    scrollIndex = 1;
                } else {
                    scrollIndex++;
                }
                bannerPager.setCurrentItem(scrollIndex);
                // Removing before posting keeps at most one pending copy of this runnable on the
                // pager's queue.
                bannerPager.removeCallbacks(this);
                bannerPager.postDelayed(updateIndex, BANNER_UPDATE_INTERVAL);
            }
        }
    };


    /**
     * Turns dot id white and the other visible dots black; id must be below indCount.
     */
    private void setBannerIndicator(int id) {
        for (int i = 0; i < indCount; i++) {
            if (i == id) {
                indicators.get(i).setImageResource(R.drawable.point_white);
            } else {
                indicators.get(i).setImageResource(R.drawable.point_black);
            }
        }
    }

    /**
     * Shows the first count dots and hides the rest; indCount is the divisor of every later
     * modulo.
     */
    private void setBannerCnt(int count) {
        indCount = count;
        for (int i = 0; i < indicators.size(); i++) {
            if (i < indCount) {
                indicators.get(i).setVisibility(View.VISIBLE);
            } else {
                indicators.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置banner数据
     */
    private void setBannerData(List<Response007.BannerInfo> imgs, int limitCnt) {
        // Copies the first limitCnt banners, so limitCnt must not exceed imgs.size().
        imgList.clear();
        for (int i = 0; i < limitCnt; i++) {
            imgList.add(imgs.get(i));
        }
    }

    /**
     * banner数据是否与当前一致
     */
    private boolean isBannerExist(List<Response007.BannerInfo> imgs) {
        //是否存在banner list为空, 或显示的条数有变
        if (imgList.size() == 0 || imgList.size() != Math.min(imgs.size(), MAX_PAGE_CNT)) {
            return false;
        }
        // Reached only when the counts match, so each shown banner is compared with the one at the
        // same index using BannerInfo.equals; any difference means the list is rebuilt.
        int i = 0;
        for (Response007.BannerInfo info : imgList) {
            if (i < imgs.size()) {
                if (!info.equals(imgs.get(i))) {
                    return false;
                }
                i++;
            }
        }
        return true;
    }

    /**
     * Does nothing if the same banners are already shown; otherwise resets dots, data, views and
     * adapter. Example: seven banners give cnt 5, dots one to five visible, and pages cycling
     * through the first five.
     */
    public void setBannerImgs(@NonNull List<Response007.BannerInfo> imgs) {
        //banner未变化
        if (isBannerExist(imgs)) {
            return;
        }
        int cnt = MAX_PAGE_CNT > imgs.size() ? imgs.size() : MAX_PAGE_CNT;
        setBannerCnt(cnt);
        setBannerData(imgs, cnt);
        initViews(cnt);
        adapter = new BannerAdapter();
        bannerPager.setAdapter(adapter);
        // The pager starts again from the first page after setAdapter, so the shared position
        // restarts at 0 to match.
        scrollIndex = 0;
        adapter.notifyDataSetChanged();
    }

    private void clickProcess() {
        // Opens the banner on the current page; for objectTypes other than 1, 2 and 3 nothing
        // opens, but the click is still counted at the end.
        Response007.BannerInfo info = imgList.get(scrollIndex % indCount);
        Context context = getContext();
        Intent intent;
        Bundle bundle = new Bundle();
        switch (info.objectType) {
            case 1:
            case 3:
                // For objectType 1 or 3, type 4 opens a department page, type 2 with isAtlas opens
                // the picture set viewer, and anything else opens the info detail screen with the
                // type and atlas flag.
                if (info.type == 4) {
                    DepartmentActivity.toActivity(context, String.valueOf(info.id));
                } else if (info.type == 2 && info.isAtlas) {
                    intent = new Intent(context, OnlyAtlasActivity.class);
                    bundle.putBoolean("isOpenFromTuJi", true);
                    bundle.putString("newsId", String.valueOf(info.id));
                    bundle.putInt("position", 0); //图集从第一张开始
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, InfoDetailsActivity.class);
                    bundle.putString("newsId", String.valueOf(info.id));
                    bundle.putBoolean("isAtlas", info.isAtlas);
                    bundle.putInt("type", info.type);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                break;
            case 2:
                bundle.putString("activityId", String.valueOf(info.id));
                //7为在线订单活动
                bundle.putString("typeid", String.valueOf(info.type));
                // Both activity screens get activityId and typeid; type 7 picks the order detail
                // screen.
                if (info.type == 7) {
                    intent = new Intent(context, OrderDetailInfoActivity.class);
                } else {
                    intent = new Intent(context, ActivityDetailInfoActivity.class);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
        StatHelper.increase(StatConstants.BANNER_CLICK);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cancels any pending rotation first, so repeated visibility changes never stack
        // runnables, and restarts the five-second timer only when visible.
        bannerPager.removeCallbacks(updateIndex);
        if (visibility == VISIBLE) {
            bannerPager.postDelayed(updateIndex, BANNER_UPDATE_INTERVAL);
        }
    }

    /**
     * 初始化view
     */
    private void initViews(int count) {
        // One ImageView per banner, index-aligned with imgList, and shared by every virtual page
        // that maps to it. Two banners get two views each (view i shows banner i % 2), so the
        // pages on either side of the shown one never share a view.
        viewList.clear();
        for (int i = 0; i < (count == 2 ? 4 : count); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(i, iv);
        }
    }

    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No banner gets no page and a single banner one page, so it cannot be swiped.
            // Otherwise the pager sees MAX_SCROOL_INDEX pages cycling through imgList.
            return imgList.size() > 1 ? MAX_SCROOL_INDEX : imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a banner and to a shared view; with 3 banners, position
            // 4 uses banner 1 and view 1.
            int p = position % imgList.size();
            List<String> imgs = imgList.get(p).titleImage;
            ImageView view = viewList.get(position % viewList.size());
            if (imgs != null && imgs.size() != 0) {
                // Loads the banner's first title image, resolved to an absolute URL and sized to
                // the screen width; banners without images get the default drawable.
                String url = ResServer.getAbsResUrl(imgs.get(0));
                url = OSSAndroidUpload.getThumbnailResourceUrl(url, BaseUtils.getScreenWidth(getContext()));
                Glide.with(getContext()).load(url)
                        .placeholder(R.drawable.mainpage_banner_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().into(view);
            } else {
                Glide.with(getContext()).load(R.drawable.mainpage_banner_default).crossFade().into(view);
            }
            // Views are shared by positions and destroyItem leaves them attached, so a view is
            // added to the pager only if it is not already a child.
            if (container.indexOfChild(view) < 0) {
                container.addView(view);
            }
            view.setOnTouchListener(touchListener);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
