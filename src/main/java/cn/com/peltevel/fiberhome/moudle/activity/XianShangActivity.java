/*
 * Lists the device's photo albums with their image counts, and a tap on an album opens
 * ImageGridActivity with that album's images. initData asks the AlbumHelper singleton for the
 * buckets and builds one label per bucket in the same order. It keeps the bucket list in a field
 * so the click handler can map a row position back to its bucket.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.ImageBucket;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.AlbumHelper;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.ImageGridActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 线上活动选图的相册列表（"activityId"）：点一个相册进入它的图片网格。
 */
public class XianShangActivity extends BaseActivity {

    /**
     * Holds the buckets in the same order as the labels in the list, so a row's position indexes
     * straight into it; it is set in initData.
     */
    private List<ImageBucket> buckets;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_events_list;
    }

    @Override
    protected void initView() {
        titleView.setTitle("相册");
    }

    @Override
    protected void initData() {
        AlbumHelper helper = AlbumHelper.getHelper();
        // init has to run before getImagesBucketList, because the query uses the context that init
        // stores.
        helper.init(getApplicationContext());
        buckets = helper.getImagesBucketList();
        List<String> names = new ArrayList<>();
        for (ImageBucket bucket : buckets) {
            // A bucket named Camera that holds 12 images is shown as Camera（12）.
            names.add(bucket.bucketName + "（" + bucket.count + "）");
        }
        ListView listView = (ListView) findViewById(R.id.mlistview);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_events_text, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The cast holds for buckets built by AlbumHelper, because it fills imageList with
                // an ArrayList.
                bundle.putSerializable("imagelist", (Serializable) buckets.get(position).imageList);
                IntentUtil.goToActivity(context, ImageGridActivity.class, bundle);
            }
        });
    }
}
