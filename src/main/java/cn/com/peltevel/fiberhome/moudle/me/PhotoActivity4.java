/*
 * Shows a set of images full screen in a ViewPager and lets the user add or remove each one from
 * the static selection list FeedbackActivity.imagePathList. When type is 1 the paths come from
 * that selection list, and when type is 2 they come from the intent's "urilist". initView fills
 * dataList, urls and one inflated page view per image in the same order, so index i in list,
 * dataList, urls and indicator_imgs always names the same image. MyListener keeps position, the
 * dots, the "n/total" title and the select icon in step as pages change. The select button edits
 * the shared list and, on deselect, removes the current image from all three lists and rebuilds
 * the pages and dots.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.model.ImageItem;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图
 */
public class PhotoActivity4 extends BaseActivity {

    /**
     * The imagePath of each dataList entry, in the same order, so the adapter and the dots can
     * index it by page.
     */
    private List<String> urls;
    private ViewPager view_pager;
    private List<View> list;
    private LayoutInflater inflater;
    private MyAdapter adapter;
    private ImageView image;
    private TitleView titleView;
    private TextView desc, sure_num;
    /**
     * Index of the current page, first read from the intent and then set by onPageSelected; the
     * select button acts on the image at this index.
     */
    private int position;
    private int type;
    private View item;
    private View bottomView;
    private View topView;
    private ImageView[] indicator_imgs;
    private List<ImageItem> dataList;
    /**
     * Read from the "showPoint" extra, defaulting to true; when false no dots are built or
     * updated.
     */
    private boolean showPoint;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_view;
    }

    /**
     * Gives a one-based counter, e.g. position 0 with three images gives "1/3".
     */
    public String getTitles() {
        return (position + 1) + "/" + dataList.size();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void initView() {
        //初始化控件
        titleView = (TitleView) findViewById(R.id.titleView);
        sure_num = (TextView) findViewById(R.id.next);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        addLeftReturnMenu();
        titleView.setTitle("1/2");
        // Shows the selection count, e.g. two selected paths give "确定(2)" and an empty list gives
        // just "确定".
        sure_num.setText("确定" + (FeedbackActivity.imagePathList.size() == 0 ? "" : "(" + FeedbackActivity.imagePathList.size() + ")"));
        titleView.setBackgroundColor(Color.parseColor("#000000"));
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        showPoint = getIntent().getBooleanExtra("showPoint", true);
        dataList = new ArrayList<>();
        if (type == 1) {//预览，需要和外面数据比较
            for (String path : FeedbackActivity.imagePathList
                    ) {
                ImageItem item = new ImageItem(path, true);
                dataList.add(item);
            }
        } else if (2 == type) {//查看大图
            ArrayList<String> imagepathList = getIntent().getStringArrayListExtra("urilist");
            for (String path : imagepathList
                    ) {
                ImageItem item = new ImageItem(path, true);
                dataList.add(item);
            }
        } else {
            sure_num.setVisibility(View.GONE);
        }
        // Must come after dataList is filled, because it reads dataList.get(position) to choose
        // the icon.
        updateRightMenu(position);
        urls = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            urls.add(dataList.get(i).imagePath);
        }

        titleView.setTitle(getTitles());
        // Sized to match urls so that initIndicator can fill one slot per image.
        indicator_imgs = new ImageView[urls.size()];
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        //创建填充器对象
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // Every page view is inflated up front, and the adapter hands back these same instances
        // instead of inflating on demand.
        for (int i = 0; i < urls.size(); i++) {
            item = inflater.inflate(R.layout.item2, null);
            list.add(item);
        }
        adapter = new MyAdapter(list, type);
        //为ViewPager设置内容
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(position);
        view_pager.setOnPageChangeListener(new MyListener());
        if (showPoint) {
            initIndicator();
        }
    }

    /**
     * Closes this screen first, then starts FeedbackActivity.
     */
    public void gotoNext(View v) {
        finish();
        IntentUtil.goToActivity(context, FeedbackActivity.class);
    }

    @Override
    protected void initData() {

    }

    /**
     * Adds one 12dp square dot per URL with 4dp side and 6dp top and bottom margins, and lights
     * the dot at position. After a removal the container is emptied and the array reallocated
     * before this runs again, otherwise old dots would remain beside the new ones.
     */
    private void initIndicator() {
        View v = findViewById(R.id.indicator);
        for (int i = 0; i < urls.size(); i++) {
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
            params_linear.setMargins(DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6), DensityUtils.dip2px(context, 4), DensityUtils.dip2px(context, 6));
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;
            if (i == position) {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_light);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
            }
            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }

    private class MyAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * after a removal it rebuilds pages from the shortened mList instead of showing stale
         * views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private List<View> mList;
        private int type;

        public MyAdapter(List<View> list, int type) {
            this.mList = list;
            this.type = type;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            //移除当前索引的view
            View view = ((View) object);
            ((ViewPager) container).removeView(view);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * 判断滑动的对象是否是要展示的对象，返回true，表示进行显示
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Binds the pre-inflated view at position. The description is hidden for types 1 and 2.
         * The image is loaded through Glide with a placeholder. Removing the view before adding it
         * keeps addView from failing when a view that is still attached is instantiated again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            /**
             * container容器ViewPager
             * position 要实例化元素的索引
             */
            View view = mList.get(position);
            // These activity fields are overwritten on every bind, so they only point at the most
            // recently bound page.
            image = (ImageView) view.findViewById(R.id.image);
            desc = (TextView) view.findViewById(R.id.img_desc);
            if (type == 1 || type == 2) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(dataList.get(position).desc);
            }
            Glide.with(PhotoActivity4.this).load(urls.get(position))
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .into(image);
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            //返回当前填充的对象
            return mList.get(position);
        }

    }

    private class MyListener implements ViewPager.OnPageChangeListener {
        /**
         * ViewPager指定移动到一个位置
         */
        @Override
        public void onPageSelected(int position) {
            // Resets every dot to dark, then lights the new page's dot, so exactly one dot is lit
            // at a time.
            setPosition(position);
            if (showPoint) {
                //点被选中时，之前的状态进行还原
                for (int i = 0; i < indicator_imgs.length; i++) {
                    indicator_imgs[i].setBackgroundResource(R.drawable.current_page_dark);
                }
                indicator_imgs[position].setBackgroundResource(R.drawable.current_page_light);
            }

            titleView.setTitle(getTitles());
            updateRightMenu(position);
        }

        //viewpager滚动的回调
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * viewpager 滚动状态的改变
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 更新标题栏右侧的选择按钮
     */
    public void updateRightMenu(int position) {
        // Clears the old right-hand icon, then shows the selected icon if this image's path is in
        // the shared list and the unselected icon if it is not.
        titleView.removeAllRightMenu(false);
        if (FeedbackActivity.imagePathList.contains(dataList.get(position).imagePath)) {
            titleView.addRightDrawableMenu(PhotoActivity4.this, R.drawable.icon_data_select, 20, 20, onRightMenuClickListener);
        } else {
            titleView.addRightDrawableMenu(PhotoActivity4.this, R.drawable.icon_data_select2, 20, 20, onRightMenuClickListener);
        }
    }

    public View.OnClickListener onRightMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//点击右侧按钮事件
            // If the current image is selected, it is deselected and removed from this pager. If
            // it is not selected, it is added unless three paths are already chosen.
            if (FeedbackActivity.imagePathList.contains(dataList.get(position).imagePath)) {
                FeedbackActivity.imagePathList.remove(dataList.get(position).imagePath);
                // The same index is removed from list, dataList and urls so that the three stay
                // aligned, and removing the last image closes the screen.
                list.remove(position);//remove self
                dataList.remove(position);
                urls.remove(position);
                if (dataList.size() == 0) {
                    finish();
                    return;
                }
                titleView.setTitle(getTitles());
                adapter.notifyDataSetChanged();
                if (showPoint) {
                    ((ViewGroup) findViewById(R.id.indicator)).removeAllViews();
                    indicator_imgs = new ImageView[urls.size()];
                    initIndicator();
                }

            } else {
                // The selection is capped at three, and the toast reports the current count.
                if (FeedbackActivity.imagePathList.size() >= 3) {
                    ToastUtil.showShort(context, "最多只能选择" + FeedbackActivity.imagePathList.size() + "张");
                    return;
                }
                titleView.removeAllRightMenu(false);
                titleView.addRightDrawableMenu(context, R.drawable.icon_data_select, 20, 20, onRightMenuClickListener);
                FeedbackActivity.imagePathList.add(dataList.get(position).imagePath);
            }
            // Refreshes the count on the confirm button after either branch.
            sure_num.setText("确定" + (FeedbackActivity.imagePathList.size() == 0 ? "" : "(" + FeedbackActivity.imagePathList.size() + ")"));
        }
    };
}
