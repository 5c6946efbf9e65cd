/*
 * Full-screen pager over local photos and videos where the user ticks items up to a limit and can
 * opt into sending originals. The result goes back to the caller through setResult: code 101 from
 * the send menu and RESULT_CANCELED on back, with the selection list and the original flag in a
 * bundle. initView builds the views, the listeners and the pager adapter, and initData then reads
 * the intent, so initData relies on initView having run. The caller's flags (feedback, task,
 * reply, question) choose the menu label, the limit, the toast text and whether the original
 * toggle is shown. mCurrentSelectPos ties the footer controls to the page on screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.common.view.TouchImageView;
import cn.com.peltevel.fiberhome.model.PhotoInfo;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.util.FileSizeUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片多选浏览
 */
public class PhotoAndVideoBrowseActivity extends BaseActivity {

    private ViewPager viewPager;
    private PhotoBrowseAdapter adapter;
    private Button rightMenu;
    /**
     * 顶部操作栏和底部操作栏
     */
    private FrameLayout headerView, footerView;
    /**
     * 标识顶部和底部操作栏当前是否已隐藏
     */
    private boolean lastHiderState = false;
    /**
     * Intent extra key used both for the list handed in and for the selection handed back.
     */
    public static final String RESULT_EXTRA_KEY = "photo_list";

    /**
     * 获取缓存在本地的图片和视频数据
     */
    private ArrayList<LocalMedia> uriList;
    /**
     * Current selection; membership is tested with contains, so it depends on how LocalMedia
     * defines equals.
     */
    private ArrayList<LocalMedia> mSelectedList;
    /**
     * 原图选择相关控件
     */
    private ImageView img_origin_select;
    private View ori_select;
    private TextView text_origin_info;
    private View view_select;

    private boolean isOriPic = false;
    private ImageView img_photo_select;
    /**
     * Index of the page on screen, updated by onPageSelected; every footer action reads uriList at
     * this index.
     */
    private int mCurrentSelectPos = 0;


    /**
     * from 意见反馈
     * 可以同时选择的图片的张数
     */
    private boolean fromFeedback, fromTask, fromReply, fromQuestionDes;
    /**
     * Default limit, lowered or replaced in initData when the caller is a reply or a question
     * description.
     */
    int maxSelectedCount = PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT;

    /**
     * Writes the caller flags under the keys that initData reads back; isOriSelect is stored under
     * origin_select.
     */
    public static void setBundleParams(Bundle bundle, boolean fromFeedback, boolean fromTask, boolean isOriSelect, boolean fromQuestionDes, boolean fromReply) {
        bundle.putBoolean("fromFeedback", fromFeedback);
        bundle.putBoolean("fromTask", fromTask);
        bundle.putBoolean("origin_select", isOriSelect);
        bundle.putBoolean("fromQuestionDes", fromQuestionDes);
        bundle.putBoolean("fromReply", fromReply);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_video_browse;
    }

    @Override
    protected void initView() {
        img_origin_select = (ImageView) findViewById(R.id.img_origin_select);
        ori_select = findViewById(R.id.ori_select);
        text_origin_info = (TextView) findViewById(R.id.txt_origin_info);
        img_photo_select = (ImageView) findViewById(R.id.img_phote_select);
        findViewById(R.id.ori_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning originals on also ticks the current item if it is not already chosen. It
                // does so by clicking the select control, so that click still enforces the limit.
                isOriPic = !isOriPic;
                if (isOriPic) {
                    //还没选中，点击默认选中，并在后面改变原图信息
                    LocalMedia media = uriList.get(mCurrentSelectPos);
                    if (!mSelectedList.contains(media)) {
                        view_select.performClick();
                    }
                }
                updateOriginPictureInfo();
            }
        });
        view_select = findViewById(R.id.image_select);
        view_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the current item in the selection. Adding is refused with a toast once
                // the selection is full: with a limit of 9 and 9 already chosen, nothing is added
                // and the menu text is left unchanged.
                LocalMedia media = uriList.get(mCurrentSelectPos);
                if (mSelectedList.contains(media)) {
                    //已经存在，做删除处理
                    mSelectedList.remove(media);
                    img_photo_select.setImageResource(R.drawable.ic_unselect_01);
                } else {
                    if (mSelectedList.size() >= maxSelectedCount) {
                        if (fromTask) {
                            ToastUtil.showShort(getResources().getString(R.string.attach_limit));
                        } else if (fromReply) {
                            ToastUtil.showShort("一次只能回复" + String.valueOf(maxSelectedCount) + "张图片或视频哦");
                        } else {
                            ToastUtil.showShort("最多只能发送" + String.valueOf(maxSelectedCount) + "张");
                        }
                        return;
                    }

                    mSelectedList.add(media);
                    img_photo_select.setImageResource(R.drawable.ic_select_01);
                }
                updateRightMenuText(mSelectedList.size());
            }
        });
        titleView.removeAllLeftMenu(false);
        addLeftReturnMenu();
        StatusBarCompat.setTitleStatus(this, Color.BLACK, titleView);
        rightMenu = titleView.createTextMenu(this, fromFeedback || fromQuestionDes ? R.string.sure : R.string.send, 12, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is selected, the current page is selected first so the send action
                // returns at least that item, unless the limit blocks it.
                if (mSelectedList.size() == 0) {
                    view_select.performClick();
                }
                // Result code 101 with the full selection, then the screen closes.
                sendChatMsgAction(101, true);
                finish();
            }
        });
        rightMenu.setTextColor(Color.parseColor("#007aff"));
        titleView.addRightMenu(rightMenu);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        headerView = (FrameLayout) findViewById(R.id.header_view);
        footerView = (FrameLayout) findViewById(R.id.footer_view);
        adapter = new PhotoBrowseAdapter();
        viewPager.setAdapter(adapter);
        //监听viewPager的滑动
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                mCurrentSelectPos = i;
                setCurrentTitle(i);
                updatePhotoSelectState();
                updateOriginPictureInfo();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Turns the selection into PhotoInfo objects holding path and size, in selection order.
     */
    public ArrayList<PhotoInfo> getSelectedPhotos() {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        for (LocalMedia item : mSelectedList) {
            list.add(new PhotoInfo(item.path, item.size));
        }
        return list;
    }

    @Override
    public void finish() {
        // After the parent finish, the adapter reference is dropped and the pager's child views
        // are removed.
        super.finish();
        adapter = null;
        viewPager.removeAllViews();
    }

    @Override
    public void onBackPressed() {
        // A capture preview sends back no list, only the original flag; other callers get the
        // current selection even on cancel.
        sendChatMsgAction(RESULT_CANCELED, !isCapturePicBrowse);
        super.onBackPressed();
    }

    /**
     * When isUpdateSelect is false the bundle holds only origin_select, so the caller cannot tell
     * this case from an empty selection by this key alone.
     */
    private void sendChatMsgAction(int retCode, boolean isUpdateSelect) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isUpdateSelect)
            bundle.putSerializable(RESULT_EXTRA_KEY, mSelectedList);
        bundle.putBoolean("origin_select", isOriPic);
        intent.putExtras(bundle);
        // 设置返回数据
        this.setResult(retCode, intent);
    }

    /**
     * With originals on, the label shows the formatted size of the current item, or no size when
     * the size is 0, in full white. With originals off, the label is dimmed to semi-transparent
     * white.
     */
    private void updateOriginPictureInfo() {
        LocalMedia media = uriList.get(mCurrentSelectPos);
        long value = media.size;
        if (isOriPic) {
            if (value != 0) {
                text_origin_info.setText("原图" + "(" + FileSizeUtil.FormetFileSize(value) + ")");
            } else {
                text_origin_info.setText("原图");
            }
            text_origin_info.setTextColor(Color.parseColor("#ffffff"));
            img_origin_select.setBackgroundResource(R.drawable.ic_choose);
        } else {
            text_origin_info.setText("原图");
            text_origin_info.setTextColor(Color.parseColor("#66ffffff"));
            img_origin_select.setBackgroundResource(R.drawable.ic_normal);
        }
    }

    private void setCurrentTitle(int currentPos) {
    }

    private boolean isCapturePicBrowse = false;

    /**
     * 图片浏览页面用于展示图片，以及对顶部、底部操作栏的显示和消失进行控制<br>
     */
    private class PhotoBrowseAdapter extends PagerAdapter {
        /**
         * Separate from the activity's uriList and filled only through setDataList; while it is
         * null the pager has no pages.
         */
        private List<LocalMedia> uriList;

        @Override
        public void destroyItem(View collection, int position, Object object) {
            View view = (View) object;
            ((ViewPager) collection).removeView(view);
        }

        @Override
        public int getCount() {
            return uriList == null ? 0 : uriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            TouchImageView image = new TouchImageView(container.getContext());
            container.addView(image);
            // Loads by the media's local path and shows a placeholder until it is ready.
            Glide.with(container.getContext()).load(uriList.get(position).path).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
            //点击图片时若顶部操作栏和底部操作栏都处于显示状态，这隐藏它们，若都处于隐藏状态，则显示它们
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateHeaderAndFooter();
                }
            });
            return image;
        }

        public void setDataList(ArrayList<LocalMedia> uris) {
            this.uriList = uris;
            notifyDataSetChanged();
        }
    }

    /**
     * Slides the header up and the footer down by their measured heights, then slides them back on
     * the next call. For example, a header 120 px tall moves to a translationY of -120.
     * lastHiderState records which way the last call went.
     */
    private void updateHeaderAndFooter() {
        if (lastHiderState) {
            ViewPropertyAnimator.animate(headerView).translationY(0);
            ViewPropertyAnimator.animate(footerView).translationY(0);
        } else {
            ViewPropertyAnimator.animate(headerView).translationY(-headerView.getMeasuredHeight());
            ViewPropertyAnimator.animate(footerView).translationY(footerView.getMeasuredHeight());
        }
        lastHiderState = !lastHiderState;

    }


    @Override
    protected void initData() {
        // Two sources: a list passed under photo_list, which is browsed with every item already
        // selected, or the shared list from PhotoAndVideoChooseActivity with its selection under
        // select_list.
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) intent.getSerializableExtra(RESULT_EXTRA_KEY);
            if (photoList != null) {
                uriList = photoList;
                mSelectedList = new ArrayList<>(photoList);
            } else {
                //首页浏览
                uriList = PhotoAndVideoChooseActivity.mAllImageList;
                mSelectedList = (ArrayList<LocalMedia>) intent.getSerializableExtra("select_list");
            }
            isOriPic = intent.getBooleanExtra("origin_select", false);
            fromFeedback = intent.getBooleanExtra("fromFeedback", false);
            fromTask = intent.getBooleanExtra("fromTask", false);
            // The default here is the field's current value, which is false unless it was set
            // earlier.
            fromQuestionDes = intent.getBooleanExtra("fromQuestionDes", fromQuestionDes);
            fromReply = intent.getBooleanExtra("fromReply", false);

            if (fromFeedback || fromQuestionDes) {
                ori_select.setVisibility(View.GONE);
            }
            // Questions and replies use the question limit instead of the default.
            if (fromQuestionDes || fromReply)
                maxSelectedCount = PhotoAndVideoChooseActivity.MAX_QUESTION_SELECT_COUNT;
            int pos = intent.getIntExtra("pos", 0);
            isCapturePicBrowse = intent.getBooleanExtra("isCapture", false);
            updateOriginPictureInfo();
            // The data reaches the adapter only after the flags and limit are set, and before
            // jumping to the requested start page.
            adapter.setDataList(uriList);
            viewPager.setCurrentItem(pos);
            setCurrentTitle(pos);
            updateRightMenuText(mSelectedList.size());
            updatePhotoSelectState();
        }
    }

    /**
     * 更新图片选中状态
     */
    private void updatePhotoSelectState() {
        img_photo_select.setImageResource(getPhotoSelectedStateCurrentPos() ? R.drawable.ic_select_01 : R.drawable.ic_unselect_01);
    }

    /**
     * 获取当前位置的选中状态
     *
     * @return true 表示在集合里面
     */
    private boolean getPhotoSelectedStateCurrentPos() {
        // Reports whether the item on the current page is in the selection.
        LocalMedia media = uriList.get(mCurrentSelectPos);
        return mSelectedList.contains(media);
    }

    /**
     * 更新右边文字
     *
     * @param size 已选数量
     */
    public void updateRightMenuText(int size) {
        // Builds the send or confirm label with a count. For example, with 3 chosen and a limit of
        // 9 the label reads 发送(3/9); with none chosen it shows only the word.
        String menuText;
        if (fromFeedback || fromQuestionDes || fromReply)
            menuText = "确定";
        else menuText = "发送";
        if (size == 0) {
            rightMenu.setText(menuText);
        } else {
            StringBuffer buffer = new StringBuffer(menuText);
            buffer.append("(").append(size).append("/").append(maxSelectedCount).append(")");
            rightMenu.setText(buffer.toString());
        }
    }
}
