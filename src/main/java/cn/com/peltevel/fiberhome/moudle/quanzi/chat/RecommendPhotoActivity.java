/*
 * Shows one image, given by path, as a preview in a one-page ViewPager under a black title bar,
 * and hands the same path back to the caller when the user taps the send menu. startPhotoShow
 * opens it for a result and passes the path as an extra. onCreate registers the activity and calls
 * initView, which reads that extra and sets up the title menus before showData builds the pager.
 * The pager's instantiateItem loads the image with Glide, and a tap on the image slides the top
 * and bottom bars out of view or back in. onDestroy drops view references and unregisters the
 * activity.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.ResServer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class RecommendPhotoActivity extends Activity {
    /**
     * Extra key used both for the incoming path and for the path put in the result intent.
     */
    public static final String SEND_LOCAL_PATH = "sendLocalPath";
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    private ImageView image;
    private TextView desc;
    private Button btn;
    private View item;
    /**
     * Pages of the pager; showData adds exactly one inflated view, so the pager always has a
     * single page.
     */
    private List<View> list;
    private LayoutInflater inflater;
    private MyAdapter adapter;
    private ViewPager view_pager;
    private TitleView titleView;
    public Gson gson;
    private View bottomView;
    public String userId;
    private View topView;
    private String newsId;
    private String sendLocalPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ActivityCollector.removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_photo_view2);
        gson = new Gson();
        userId = MyApplication.getApplication().getUserId_2();
        initView();
    }

    /**
     * Request code 15 is what the caller sees in onActivityResult; on send it receives RESULT_OK
     * with the unchanged path under SEND_LOCAL_PATH.
     */
    public static void startPhotoShow(Activity context, String sendLocalPath) {
        Intent intent = new Intent(context, RecommendPhotoActivity.class);
        intent.putExtra(SEND_LOCAL_PATH, sendLocalPath);
        context.startActivityForResult(intent, 15);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        desc = (TextView) findViewById(R.id.img_desc);
        // Must be read before showData, because the adapter reads sendLocalPath when it builds the
        // page.
        sendLocalPath = getIntent().getStringExtra(SEND_LOCAL_PATH);
        titleView.setBackGround(Color.parseColor("#000000"));

        if (titleView != null) {
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
        titleView.addRightTextMenu(this,R.string.send,20,onRightClickListener);
        // The bottom bar is hidden, so only the title bar's back and send menus act on the
        // preview.
        bottomView.setVisibility(View.GONE);
        showData();
    }

    protected void showData() {
        titleView.setTitle("预览");
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<View>();
        inflater = LayoutInflater.from(this);
        // Inflated without a parent so the adapter can attach it to the pager container itself.
        item = inflater.inflate(R.layout.item3, null);
        list.add(item);
        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(0);
    }

    /**
     * Adapter over prebuilt views: the object for each page is the view itself, which is why
     * isViewFromObject compares references.
     */
    private class MyAdapter extends PagerAdapter {
        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mList.get(position));
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            view = mList.get(position);
            // The image field is overwritten with the ImageView of the page being built; with one
            // page it always points at that page's image.
            image = (ImageView) view.findViewById(R.id.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopAndBottom();

                }
            });
            String imgUrl = sendLocalPath;
            // With a null or empty path no load starts and the ImageView keeps what the layout
            // gives it.
            if (!TextUtils.isEmpty(imgUrl)) {
                // Local file paths are loaded directly, others are resolved against the resource server
                if (imgUrl.startsWith("/")) {
                    // SOURCE keeps the original image data in Glide's disk cache, so reopening the
                    // same path does not fetch or read it again.
                    Glide.with(RecommendPhotoActivity.this)
                            .load(imgUrl)
                            .fitCenter()
                            .placeholder(R.drawable.default_banner)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(image);
                } else {
                    Glide.with(RecommendPhotoActivity.this)
                            .load(ResServer.getAbsResUrl(imgUrl))
                            .fitCenter()
                            .placeholder(R.drawable.default_banner)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(image);
                }
            }
            // addView throws if the child still has a parent, so the page is detached first in
            // case the pager asks for the same view again while it is attached.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }

    }

    /**
     * True while the bars are on screen, so the first tap hides them.
     */
    private boolean show = true;

    /**
     * Moves the top bar up by its own measured height and the bottom bar down by its own, pushing
     * both off their edges; the next call animates both back to 0 and flips the flag.
     */
    protected void showTopAndBottom() {
        if (show) {
            ViewPropertyAnimator.animate(topView).translationY(
                    -topView.getMeasuredHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(
                    bottomView.getMeasuredHeight());
        } else {
            ViewPropertyAnimator.animate(topView).translationY(0);
            ViewPropertyAnimator.animate(bottomView).translationY(0);
        }
        show = !show;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inflater = null;
        bottomView = null;
        item = null;
        titleView = null;
        adapter = null;
        topView = null;
        // Detaches the pages from the pager before the pager reference is dropped.
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
        ActivityCollector.removeActivity(this);
    }

    /**
     * Returns the path it was started with, unchanged, with RESULT_OK and closes.
     */
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra(SEND_LOCAL_PATH,sendLocalPath);
            setResult(RESULT_OK,intent);
            finish();
        }
    };
    /**
     * Closes without setting a result, so the caller gets RESULT_CANCELED.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
