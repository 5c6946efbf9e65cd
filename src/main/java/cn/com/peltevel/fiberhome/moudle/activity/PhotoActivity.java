/*
 * Pages through images in a ViewPager, starting at the "position" extra, with a page counter that
 * is shown when "showPoint" is true and one action button. initData copies the shared
 * XianShangActivity2.imagePathList into urls, and bind installs a fresh adapter over urls and
 * jumps to a clamped page. onPageShown and onAction are the hooks: here the button removes the
 * current image from both lists and rebinds. Subclasses fill urls their own way and then call
 * bind.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览已选图片（type 1：线上活动已选的 XianShangActivity2.imagePathList），从 "position" 开始左右翻看；
 * 可取消选中当前这张。"showPoint" 为 true 时显示页码。
 */
public class PhotoActivity extends BaseActivity {

    protected ViewPager viewPager;
    protected TextView txIndex;
    protected TextView btnAction;
    /**
     * The pager adapter reads this list directly. It holds a copy, so a removal has to be applied
     * both here and to the shared selection list.
     */
    protected final List<String> urls = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txIndex = (TextView) findViewById(R.id.tx_index);
        btnAction = (TextView) findViewById(R.id.tx_action);
        txIndex.setVisibility(getIntent().getBooleanExtra("showPoint", false) ? View.VISIBLE : View.GONE);
        // Swipes go through onPageShown, so the counter and the button label follow the visible
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts on whichever page is current at the moment of the click.
                onAction(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void initData() {
        urls.addAll(XianShangActivity2.imagePathList);
        bind(getIntent().getIntExtra("position", 0));
    }

    protected void bind(int position) {
        // Every bind installs a new adapter, which rebuilds all pages; this is how a removal shows
        // up on screen.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(container.getContext()).load(urls.get(position)).placeholder(R.drawable.default_zixun).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and recreate its pages when the data changes,
                // instead of keeping views for images that are gone.
                return POSITION_NONE;
            }
        });
        // Once the last image is removed the list is empty, so the screen closes instead of
        // showing a blank pager.
        if (urls.isEmpty()) {
            finish();
            return;
        }
        // Clamping keeps the index in range after a removal. For example, removing the third of
        // three images (position 2) leaves two, so p becomes 1.
        int p = Math.min(position, urls.size() - 1);
        viewPager.setCurrentItem(p);
        // This is called directly because the pager may not report a page change when the item is
        // already current, such as page 0 on first load.
        onPageShown(p);
    }

    protected void onPageShown(int position) {
        txIndex.setText((position + 1) + "/" + urls.size());
        btnAction.setText("取消选中");
    }

    /** 从已选中移除当前这张。 */
    protected void onAction(int position) {
        // urls.remove(int) returns the removed path, which is then removed by value from the
        // shared list. bind(position) then shows the image that slid into that slot.
        XianShangActivity2.imagePathList.remove(urls.remove(position));
        bind(position);
    }
}
