/*
 * Shows the favorite emotions in a grid whose cell 0 is an add button and whose cell p (p > 0) is
 * mList entry p - 1; the click handler and the adapter both use that mapping. mList is refilled
 * from EmotionUtil.sEmotionList by showList, and mChecked holds the edit-mode selection. mChecked
 * is cleared whenever edit mode flips and after a successful delete. After the list changes, a
 * RefreshEmotionCollector event is posted on EventBus with a copy of the new data.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.SelectImageActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * The favorite emotions: the first cell adds one (picker, then EmotionSelectActivity, which comes
 * back here with the new entity as JSON under "AddEntity"); in edit mode the checked ones are
 * deleted on the server, in the collector file and in the chat panel.
 */
public class EditEmotionCollectorActivity extends BaseActivity {

    private GridView mGridView;
    private TextView mDeleteView;
    private final List<EmotionEntity> mList = new ArrayList<>();
    /**
     * EmotionEntity does not override equals or hashCode, so membership here is by object
     * identity; this works because showList copies references out of sEmotionList rather than new
     * objects.
     */
    private final Set<EmotionEntity> mChecked = new HashSet<>();
    private boolean mEditing;
    private CollectorAdapter mAdapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_emotion_collector;
    }

    @Override
    protected void initView() {
        titleView.setTitle("我的表情");
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the mode drops any selection, so cells checked in one edit session are
                // not still checked in the next.
                mEditing = !mEditing;
                mChecked.clear();
                titleView.updateRightText(mEditing ? "完成" : "整理");
                mDeleteView.setVisibility(mEditing ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }, "整理");
        mGridView = (GridView) findViewById(R.id.gridview);
        mDeleteView = (TextView) findViewById(R.id.tv_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        mAdapter = new CollectorAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 opens the image picker only outside edit mode; in edit mode a tap on it
                // does nothing.
                if (position == 0) {
                    if (!mEditing) {
                        SelectImageActivity.startActivity(EditEmotionCollectorActivity.this, SelectImageActivity.TYPE_SELECT_EMOTION);
                    }
                    return;
                }
                // remove returns false when the entity was not checked, in which case it is added,
                // so each tap toggles it. Outside edit mode, taps on emotions do nothing here.
                if (mEditing) {
                    EmotionEntity e = mList.get(position - 1);
                    if (!mChecked.remove(e)) {
                        mChecked.add(e);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The entity arriving under "AddEntity" is added to the favorites before the list is
        // loaded below; JSON that does not parse is skipped.
        String added = getIntent().getStringExtra("AddEntity");
        if (!TextUtils.isEmpty(added)) {
            EmotionEntity entity = GsonUtils.fromJson(added, EmotionEntity.class);
            if (entity != null) {
                EmotionUtil.addFavoriteEmotion(entity);
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(entity));
            }
        }
        // If the favorites are already loaded the cached list is shown at once; otherwise they are
        // loaded for userId. On failure only a non-empty message is toasted, and the grid keeps
        // just the add cell.
        if (EmotionUtil.sFavoriteEmotionInited) {
            showList();
        } else {
            EmotionUtil.initFavoriteEmotionList(this, userId, new EmotionUtil.InitFavoriteEmotionListCallback() {
                @Override
                public void onFailed(String message) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showShort(context, message);
                    }
                }

                @Override
                public void onSuccess(List<EmotionEntity> emotionList) {
                    showList();
                    EventBus.getDefault().post(new Event.RefreshEmotionCollector(new ArrayList<>(emotionList)));
                }
            });
        }
    }

    private void showList() {
        // The list is refilled in place because the adapter reads this same final list.
        mList.clear();
        mList.addAll(EmotionUtil.sEmotionList);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteChecked() {
        // An empty selection sends no request and only shows a hint.
        if (mChecked.isEmpty()) {
            ToastUtil.showShort(context, "请选择要删除的表情");
            return;
        }
        // The ids are collected once and used both for the server request and to filter the
        // collector file below.
        final List<String> ids = new ArrayList<>();
        for (EmotionEntity e : mChecked) {
            ids.add(e.getId());
        }
        showLoadingDialog("正在删除");
        EmotionUtil.requestDeleteFavoriteEmotion(userId, ids, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // An empty body or JSON that does not parse gives null and the generic "删除失败"; a
                // non-zero code shows the server's own message. On either failure mChecked is
                // kept, so the user can retry.
                ResponseCommon response = TextUtils.isEmpty(result) ? null : GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null || response.code != 0) {
                    ToastUtil.showShort(context, response == null ? "删除失败" : response.message);
                    return;
                }
                for (EmotionEntity e : mChecked) {
                    EmotionUtil.removeFavoriteEmotion(e);
                }
                // The collector file is rebuilt from the entries whose id was not deleted; if the
                // file holds a, b, c and a and c were deleted, remain is [b].
                List<EmotionEntity> remain = new ArrayList<>();
                for (EmotionEntity e : ParseEmotionDataUtils.parseEmotionsInCollector(context)) {
                    if (!ids.contains(e.getId())) {
                        remain.add(e);
                    }
                }
                EmotionUtil.removeSelectedEmotions(context, remain);
                // The checked entities are gone now, so the selection is emptied before the grid
                // is redrawn.
                mChecked.clear();
                showList();
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(new ArrayList<>(EmotionUtil.sEmotionList)));
            }
        });
    }

    private class CollectorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra cell is the add button, so an empty favorites list still gives one cell.
            return mList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_emotion_collector, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
            if (position == 0) {
                // Clearing Glide on a recycled view stops a pending load for an emotion from
                // replacing the add icon.
                Glide.clear(image);
                image.setImageResource(R.drawable.facemarklistadd_btn);
                check.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.TRANSPARENT);
                return convertView;
            }
            EmotionEntity e = mList.get(position - 1);
            String local = e.getLocalUri();
            // The local file is used when its path is non-empty and the file exists; otherwise the
            // image comes from ossUri.
            Object source = !TextUtils.isEmpty(local) && new File(local).exists() ? local : e.getOssUri();
            Glide.with(EditEmotionCollectorActivity.this).load(source).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.loading_circle_bg).into(image);
            check.setVisibility(mEditing ? View.VISIBLE : View.GONE);
            // The check mark and the light blue background both follow mChecked, so a toggle shows
            // after notifyDataSetChanged.
            check.setImageResource(mChecked.contains(e) ? R.drawable.ic_correct : R.drawable.ic_uncorrect);
            convertView.setBackgroundColor(mChecked.contains(e) ? Color.parseColor("#e0eefc") : Color.TRANSPARENT);
            return convertView;
        }
    }
}
