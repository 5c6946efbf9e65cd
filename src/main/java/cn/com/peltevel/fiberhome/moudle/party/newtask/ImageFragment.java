/*
 * Shows local images as square grid cells, a third of the screen wide, with selection checkboxes
 * inside SelectFileActivity. onActivityCreated sets up the views and runs a LocalVideoScannerTask
 * with the argument 3. The callback fills both the adapter and urllist, and urllist is handed to
 * PhotoActivity222 when a cell is tapped. refresh records a position and rescans, and a scan that
 * finishes with position 2 stops the host's refresh. Selection state lives in SelectFileActivity,
 * which each cell's checkbox queries and updates.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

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
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.document.FileResultCallback;
import cn.com.peltevel.fiberhome.util.document.LocalVideoScannerTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends FileBaseFragment {

    private GridView gridView;
    private View rootView;
    private int width;
    private View loadingView;
    private MyAdapter adapter;
    private View emptyView;
    /**
     * Holds each result's fileurl in result order, so a grid position is also an index into this
     * list for the viewer.
     */
    private List<String> urllist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and returned again on later calls, so the views found in initView stay
        // part of the tree being shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_image, container, false);

        }

        return rootView;
    }

    @Override
    protected void refresh(int position) {
        this.position = position;
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super sets activity, which the callback uses; initView must run before initData because
        // the callback reads the views it looks up.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Cell edge in pixels, e.g. 1080 / 3 = 360 on a 1080-pixel-wide screen; it sizes both the
        // thumbnail URL and Glide's override.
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
                // Same rule as the document list: swiping is allowed only while the grid is
                // scrolled fully to the top or has no cells.
                if (firstVisibleItem == 0
                        && (gridView.getChildAt(0) == null || gridView.getChildAt(0).getTop() == 0)) {
                    ((SelectFileActivity) getActivity()).setSwipeEnabledTrue();
                } else {
                    ((SelectFileActivity) getActivity()).setSwipeEnabledFalse();
                }
            }
        });
        loadingView.setVisibility(View.VISIBLE);
    }


    private void initData() {
        new LocalVideoScannerTask(3, getActivity(), new FileResultCallback<List<Chat>>() {
            @Override
            public void onResultCallback(List<Chat> result) {
                // The screen may be gone by the time the scan finishes.
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // An empty result is pushed into an existing adapter so old cells disappear; with
                // no adapter yet there is nothing to clear.
                if (result.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setList(result);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    urllist.clear();
                    for (Chat chat : result) {
                        urllist.add(chat.fileurl);
                    }
                    // The adapter is created on the first non-empty result; later scans only hand
                    // it the new list.
                    if (adapter == null) {
                        adapter = new MyAdapter(getActivity(), result);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.setList(result);
                    }
                }

                // position is -1 until refresh sets it, so the first load never stops the host's
                // refresh; only a scan started by refresh with position 2 does.
                if (position == 2) {
                    activity.stopRefresh();
                }
            }
        }).execute();
    }


    class MyAdapter extends MyBaseAdapter<Chat> {

        public MyAdapter(Context context, List<Chat> data) {
            super(context, data);
        }

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Cells are recycled through ViewHolder, so every listener and the checkbox state
            // below are set again for the new Chat on each call.
            if (convertView == null) {
                h = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_task_document_image, null);
                convertView.setTag(h);

                h.iv_image = (ImageView) convertView.findViewById(R.id.img_picture);
                h.view_selected = (LinearLayout) convertView.findViewById(R.id.view_selected);
                h.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            final Chat chat = getItem(position);
            // Loads a thumbnail URL sized width by width from the absolute resource URL. It caches
            // the source on disk and center-crops into the square cell, showing a placeholder
            // until the image arrives.
            Glide.with(context)
                    .load(OSSAndroidUpload.getThumbnailResourceUrl(ResServer.getAbsResUrl(chat.fileurl, false), width, width))
                    .override(width, width)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(h.iv_image);
            // A recycled checkbox still carries the listener bound to its previous Chat; clearing
            // it before setChecked stops the restored state from updating that old item.
            h.checkbox.setOnCheckedChangeListener(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCanComment", false);
                    // The viewer receives the whole URL list together with the tapped index rather
                    // than a single URL.
                    bundle.putSerializable("urls", (Serializable) urllist);
                    bundle.putBoolean("isOpenFromTuJi", false);
                    bundle.putInt("mposition", position);
                    bundle.putBoolean("requstData", false);
                    IntentUtil.goToActivity(getActivity(), PhotoActivity222.class,
                        bundle);
                }
            });
            if (((SelectFileActivity) context).isSelected(chat)) {
                h.checkbox.setChecked(true);
            } else {
                h.checkbox.setChecked(false);
            }
            // The anonymous touch listener needs a final reference to this holder.
            final  ViewHolder h1 =h;
            // block checking a new image once the attachment limit is reached
            h.checkbox.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An unchecked box at the limit consumes the touch and shows a toast, so it
                    // stays unchecked; a checked box can always be cleared.
                    if (!h1.checkbox.isChecked()) {
                        if (((SelectFileActivity) context).getSelectAttachSize() >= activity.getLimit()) {
                            ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
                            return true;
                        } else {
                            return false;
                        }

                    } else {
                        return false;
                    }
                }
            });
            // Reports each change with the Chat captured for this binding, so the selection kept
            // by SelectFileActivity matches this cell.
            h.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((SelectFileActivity) context).update(isChecked, chat);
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
