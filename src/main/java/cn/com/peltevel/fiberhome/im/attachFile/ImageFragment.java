/*
 * Shows image messages as a grid of square thumbnails, each a third of the screen wide, that can
 * be picked as attachments or opened full screen. setData sorts the messages newest first,
 * rebuilds urllist from each message's remote URL in that order, and fills or refreshes MyAdapter.
 * Each MyAdapter cell loads a thumbnail, restores its checkbox from SelectFileActivity and
 * enforces the attachment limit. setData uses views found in initView, so it must follow
 * onActivityCreated.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageFragment extends FileBaseFragment {
    private View rootView;
    private GridView gridView;

    /**
     * Remote URLs in the same order as the adapter's sorted list, so a cell's position indexes its
     * URL in the viewer.
     */
    private List<String> urllist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused on later calls, so the view references set in initView keep
        // pointing at the shown layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_image, container, false);
        }
        return rootView;
    }

    @Override
    protected void refresh(int position) {
        this.position = position;
    }

    @Override
    protected void setData(List<EMMessage> map) {
        loadingView.setVisibility(View.GONE);
        // For an empty list the empty view is shown and any existing adapter is emptied.
        if (map.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setList(map);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            // Sorts the caller's list in place, newest first; the adapter is then given this same
            // list.
            Collections.sort(map, new Comparator<EMMessage>() {
                @Override
                public int compare(EMMessage o1, EMMessage o2) {
                    return (o1.getMsgTime() > o2.getMsgTime() ? -1 : (o1.getMsgTime() < o2.getMsgTime() ? 1 : 0));
                }
            });
            // Cleared first so URLs from an earlier call do not pile up and shift the indexes.
            urllist.clear();
            for (EMMessage chat : map) {
                EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), EaseMsgHelper.ImageInfo.class);
                urllist.add(imageInfo.remoteUrl);
            }
            // The first non-empty call creates the adapter, and later calls swap its list.
            if (adapter == null) {
                adapter = new MyAdapter(getActivity(), map);
                gridView.setAdapter(adapter);
            } else {
                adapter.setList(map);
            }
        }

    }

    private MyAdapter adapter;
    private View loadingView;
    private View emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Thumbnail edge in pixels, a third of the screen width; a 1080-pixel-wide screen gives
        // 360, which is used both in the resized URL and in Glide's override.
        width = BaseUtils.getScreenWidth(getActivity()) / 3;
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        loadingView = rootView.findViewById(R.id.loadingView);
        emptyView = rootView.findViewById(R.id.empty_lay);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe in the activity is allowed only while the grid sits at its very top or has
                // no cells.
                if (firstVisibleItem == 0 && (gridView.getChildAt(0) == null ||
                        gridView.getChildAt(0).getTop() == 0)) {
                    ((SelectFileActivity) getActivity()).setSwipeEnabledTrue();
                } else {
                    ((SelectFileActivity) getActivity()).setSwipeEnabledFalse();
                }
            }
        });
        loadingView.setVisibility(View.VISIBLE);
    }
    private int width;

    class MyAdapter extends MyBaseAdapter<EMMessage> {
        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context contexts, List<EMMessage> list) {
            super(contexts, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are looked up once per inflated cell, and recycled cells take their holder
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_task_document_image, null);
                convertView.setTag(holder);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.img_picture);
                holder.view_selected = (LinearLayout) convertView.findViewById(R.id.view_selected);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            final EMMessage chat = getItem(position);
            EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), EaseMsgHelper.ImageInfo.class);
            // Requests a width-by-width thumbnail of the absolute URL, cached at source quality
            // and center-cropped, with a placeholder shown while loading.
            Glide.with(context).load(OSSAndroidUpload.getThumbnailResourceUrl(ResServer.getAbsResUrl(imageInfo.remoteUrl, false), width, width))
                    .override(width, width)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(holder.iv_image);
            // A recycled cell still carries the previous item's listener; clearing it before
            // setChecked stops that listener from calling update for the wrong message.
            holder.checkbox.setOnCheckedChangeListener(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCanComment", false);
                    // The viewer receives the full URL list and this cell's position; with three
                    // images, tapping the second cell opens index 1 of urllist.
                    bundle.putSerializable("urls",(Serializable)urllist);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    bundle.putInt("mposition", position);
                    bundle.putBoolean("requstData", false);
                    IntentUtil.goToActivity(getActivity(), PhotoActivity222.class, bundle);
                }
            });
            if(((SelectFileActivity)context).isSelected(chat)){
                holder.checkbox.setChecked(true);
            }else{
                holder.checkbox.setChecked(false);
            }
            final ViewHolder holder1 = holder;
            holder.checkbox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch, so an unchecked box cannot turn on once
                    // the selection count reaches the limit from the base class's activity field;
                    // unchecking is never blocked.
                    if (!holder1.checkbox.isChecked() && ((SelectFileActivity) context).getSelectAttachSize() >= activity.getLimit()) {
                        ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
                        return true;
                    }
                    return false;
                }
            });
            // Attached after the state is restored, so only user toggles reach update.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((SelectFileActivity) context).update(isChecked,chat);
                }
            });


            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_image;
            private LinearLayout view_selected;
            private CheckBox checkbox;
        }
    }
}
