/*
 * Shows a swipeable pager of TouchImageView pages whose URL list and starting index arrive as the
 * intent extras data and position. initView builds the pager, its adapter and a page listener.
 * initData then hands the list to the adapter and jumps to the start index. Each page change
 * rewrites the title as a one-based counter. Tapping an image slides the header and footer out of
 * view or back, switched by lastHiderState.
 */
package cn.com.peltevel.fiberhome.moudle.party.joinparty;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.common.view.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class MaterialPhotoBrowseActivity extends BaseActivity {

    private TitleView titleView;
    private ViewPager viewPager;
    private PhotoAdapter adapter;
    private FrameLayout headerView;
    private FrameLayout footerView;

    public static final String RESULT_EXTRA_KEY = "photo_list";

    /**
     * True while the header and footer are slid off screen; each tap on an image flips it.
     */
    private boolean lastHiderState = false;

    private ArrayList<String> listUrl;
    private int position;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_browse;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView = (TitleView) findViewById(R.id.titleView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        headerView = (FrameLayout) findViewById(R.id.header_view);
        footerView = (FrameLayout) findViewById(R.id.footer_view);

        footerView.setVisibility(View.GONE);
        adapter = new PhotoAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageListener());
    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        if (i != null) {
            listUrl = (ArrayList<String>) i.getSerializableExtra("data");
            position = i.getIntExtra("position", -1);
            // The list must reach the adapter before setCurrentItem, because ViewPager ignores a
            // move while its adapter reports zero pages.
            adapter.setDataList(listUrl);
            viewPager.setCurrentItem(position);
            setCurrentTitle(position);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied only when ActivityCollector reports more than one
        // activity.
        if (ActivityCollector.size() > 1) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Pages are built on demand, one TouchImageView per URL, and the view itself is returned as
     * the page key.
     */
    private class PhotoAdapter extends PagerAdapter {

        private List<String> uriList;

        @Override
        public void destroyItem(View collection, int position, Object object) {
            // The object handed back is the view that instantiateItem returned, so removing it
            // clears the page.
            View view = (View) object;
            ((ViewPager) collection).removeView(view);

        }

        @Override
        public int getCount() {
            return uriList == null ? 0 : uriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the image view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView image = new TouchImageView(MaterialPhotoBrowseActivity.this);
            //加载
            container.addView(image);
            // URLs load exactly as given, with a placeholder and a crossfade, and are cached on
            // disk in both original and resized forms.
            Glide.with(MaterialPhotoBrowseActivity.this).load(uriList.get(position))
                .placeholder(R.drawable.default_zixun)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateHeaderAndFooter();
                }
            });
            return image;
        }


        public void setDataList(ArrayList<String> uris) {
            // notifyDataSetChanged makes the pager read getCount again. The list is held by
            // reference, not copied.
            this.uriList = uris;
            notifyDataSetChanged();
        }

    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void setCurrentTitle(int currentPos) {
        // Shows the one-based page over the total; for example, index 2 of 5 pages shows 3/5.
        titleView.setTitle((currentPos + 1) + "/" + adapter.getCount());
    }

    private void updateHeaderAndFooter() {
        // Hiding moves the header up and the footer down by their measured heights, and showing
        // returns both to zero offset.
        if (lastHiderState) {
            ViewPropertyAnimator.animate(headerView).translationY(0);
            ViewPropertyAnimator.animate(footerView).translationY(0);
        } else {
            ViewPropertyAnimator.animate(headerView).translationY(-headerView.getMeasuredHeight());
            ViewPropertyAnimator.animate(footerView).translationY(footerView.getMeasuredHeight());
        }
        lastHiderState = !lastHiderState;
    }
}
