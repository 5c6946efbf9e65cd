/*
 * Shows a list of article pictures as swipeable, zoomable pages and lets the user send the picture
 * on screen back to the caller to be deleted. A caller opens it through startActivityForResult,
 * which packs the list, the starting index and a cover flag into the intent. initData unpacks them
 * into mUrlList, feeds that list to the pager adapter and jumps to the starting page. The page
 * listener keeps mCurrentPos in step with the visible page, and both the title and the delete
 * button read it.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TouchImageView;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.ArticleDescriptionActivity.ArticlePictureUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleImageEditActivity extends BaseActivity {

    private ViewPager viewPager;
    private int mCurrentPos;
    private ImageBrowseAdapter adapter;

    private ArrayList<ArticlePictureUpload> mUrlList = new ArrayList<>();
    private boolean isFromArticleCover = false;

    /**
     * The extra keys "url", "pos" and "fromCover" must match the ones initData reads. The list
     * goes in as a Serializable, so the receiver gets its own deserialized objects.
     */
    public static void startActivityForResult(Activity context, int pos, ArrayList<ArticlePictureUpload> data, boolean fromArticleCover, int requestcode) {
        Intent intent = new Intent(context, ArticleImageEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", data);
        intent.putExtras(bundle);
        intent.putExtra("pos", pos);
        intent.putExtra("fromCover", fromArticleCover);
        context.startActivityForResult(intent, requestcode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_article_image_edit;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // The "删除" button hands the picture back under the key "delete" with RESULT_OK. The caller
        // is left to remove it from its own list.
        titleView.addRightText(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 将当前图片作为删除结果返回
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("delete", (Serializable) mUrlList.get(mCurrentPos));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

        }, "删除");

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new ImageBrowseAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping this index current is what makes delete and the title refer to the page
                // actually shown.
                mCurrentPos = position;
                updateCurrentTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * In cover mode the title is fixed text. Otherwise it shows a 1-based position, e.g.
     * mCurrentPos 2 with five pictures gives "3/5".
     */
    private void updateCurrentTitle() {
        if (isFromArticleCover) {
            titleView.setTitle("修改题图");
        } else {
            int index = mCurrentPos + 1;
            titleView.setTitle(index + "/" + mUrlList.size());
        }
    }

    @Override
    protected void initData() {
        // A missing "url" extra leaves mUrlList empty, so the pager shows no pages.
        List<ArticlePictureUpload> temp = (List<ArticlePictureUpload>) getIntent().getSerializableExtra("url");
        if (null != temp) {
            mUrlList.addAll(temp);
        }
        mCurrentPos = getIntent().getIntExtra("pos", 0);
        isFromArticleCover = getIntent().getBooleanExtra("fromCover", false);
        updateCurrentTitle();
        // The data is given to the adapter before setCurrentItem so that the pager has enough
        // pages to land on the starting index.
        adapter.setDataList(mUrlList);
        viewPager.setCurrentItem(mCurrentPos);

    }

    /**
     * Each page is a fresh TouchImageView, and the view itself serves as the page key.
     */
    private class ImageBrowseAdapter extends PagerAdapter {

        private List<ArticlePictureUpload> uriList;

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public int getCount() {
            // Reports zero pages until setDataList has supplied a list.
            return uriList == null ? 0 : uriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            container.addView(img);
            // Cover images skip both Glide caches, so the file at that local path is read afresh
            // each time. Other pictures cache their source data on disk.
            if (isFromArticleCover) {
                Glide.with(container.getContext()).load(uriList.get(position).localurl)
                        .placeholder(R.drawable.default_zixun)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade()
                        .into(img);
            } else {
                Glide.with(container.getContext()).load(uriList.get(position).localurl)
                        .placeholder(R.drawable.default_zixun)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(img);
            }
            return img;
        }


        public void setDataList(ArrayList<ArticlePictureUpload> uris) {
            // The adapter keeps a reference to the activity's own list, not a copy.
            this.uriList = uris;
            notifyDataSetChanged();
        }

    }

}
