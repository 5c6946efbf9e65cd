/*
 * Lists the videos found by a background scan of local files and lets the hosting
 * SelectFileActivity pick some as attachments. onActivityCreated builds the list once and starts a
 * scan, and refresh starts another; each scan result keeps only entries with a local file path and
 * then shows the empty view or fills the adapter. Each row shows a cover loaded by Glide, or a
 * frame taken from the video on a background executor and kept in an LRU cache. An ImageView tag
 * ties each pending frame to the path it was asked for, so recycled rows are not given a stale
 * picture. Which items are selected, and the selection limit, live in the host activity, which the
 * adapter reads and updates.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.fiberhome.util.document.FileResultCallback;
import cn.com.peltevel.fiberhome.util.document.LocalVideoScannerTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VideoFragment extends FileBaseFragment {
    /**
     * Kept across view re-creation: onCreateView inflates only while this is null and otherwise
     * hands back the same hierarchy, with its list, header and adapter still attached.
     */
    private View rootView;
    private ListView listView;
    private MyAdapter adapter;
    private View loadingView;
    private TextView textView;
    private View emptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_video, container, false);
        }
        return rootView;
    }


    @Override
    protected void refresh(int position){
        // The scan callback reads this value to decide whether to end the host's pull-to-refresh,
        // so it must be set before the scan starts.
        this.position=position;
        initData();

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView adds a header row and a scroll listener, so running it twice would add a second
        // header. Because rootView persists, listView is null only before the first setup.
        if (listView == null) {
            initView();
        }
        initData();
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        loadingView = rootView.findViewById(R.id.loadingView);
        emptyView = rootView.findViewById(R.id.empty_lay);
        // A fixed, full-width (-1 is MATCH_PARENT) label row, 50dp high, added as a list header.
        // The ListView counts it as its first position, but the adapter's positions do not include
        // it.
        textView=new TextView(getActivity());
        textView.setPadding(BaseUtils.dip(12),0,0,0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(0xffffffff);
        textView.setTextColor(0xff333333);
        textView.setText("已下载的视频");
        textView.setLayoutParams(new AbsListView.LayoutParams(-1,BaseUtils.dip(50)));
        listView.addHeaderView(textView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // getChildAt(0) is null when the list has no rows, and a first child with top 0 sits
            // flush with the top edge. The casts require the host activity to be a
            // SelectFileActivity.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is only allowed while the list is scrolled to the very top
                if (firstVisibleItem==0 && (listView.getChildAt(0)==null || listView.getChildAt(0).getTop()==0)){
                    ((SelectFileActivity)getActivity()).setSwipeEnabledTrue();
                }else{
                    ((SelectFileActivity)getActivity()).setSwipeEnabledFalse();
                }

            }
        });
        // The spinner is shown only at first setup. Later refreshes leave it hidden, and every
        // scan result hides it.
        loadingView.setVisibility(View.VISIBLE);

    }

    private void initData() {
        // Each call starts a new scan. The callback works on views, so it relies on the fragment
        // still being attached.
        new LocalVideoScannerTask(2, getActivity(), new FileResultCallback<List<Chat>>() {
            @Override
            public void onResultCallback(List<Chat> chats) {
                // The screen may be gone by the time the scan finishes.
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // For example, a scan that returns five videos, two of them with a local path,
                // yields two rows.
                List<Chat> result = new ArrayList<>();
                for (Chat temp : chats) {
                    if (!TextUtils.isEmpty(temp.localFileUrl)) {
                        result.add(temp);
                    }
                }
                // With no rows, an existing adapter is emptied so the previous rows disappear. If
                // no adapter exists yet, there is nothing to clear.
                if (result.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setList(result);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    // The adapter is created and attached on the first non-empty result. Later
                    // results replace its list in place.
                    if (adapter == null) {
                        adapter = new MyAdapter(getActivity(), result);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(result);
                    }
                }

                // Only when position is 1 is the host's refresh indicator stopped.
                if(position==1){
                    activity.stopRefresh();
                }
            }
        }).execute();
    }


    /**
     * The image is chosen in this order: a cached bitmap for remoteUrl, then a Glide load of
     * thumCoverUrl, then a frame from the video. If remoteUrl is empty and nothing is cached, the
     * view is not given an image.
     */
    public static void showVideoThumnail(Context context, ImageView imageView, String remoteUrl, String localFileUrl, String thumCoverUrl) {
        // The cache is checked by remoteUrl. A downloaded video's frame is cached under its local
        // path instead, and is found by the lookup inside showThumnail. A frame still being taken
        // for an earlier row of this view is dropped.
        imageView.setTag(R.id.iv_image, null);
        Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
        if (cacheCover != null) {
            imageView.setImageBitmap(cacheCover);
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            // The name is the last path segment; for example, ".../v/clip.mp4" gives "clip.mp4".
            String videoName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(videoName);
            String fileUrl = remoteUrl;

            // For a downloaded video the frame is read from the local copy rather than from the
            // network. If building that path throws, the remote URL is used instead.
            if (isDownloaded) {
                try {
                    File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), videoName);
                    fileUrl = file.getAbsolutePath();
                } catch (Exception e) {
                    fileUrl = remoteUrl;
                }
            }
            String coverUrl = thumCoverUrl;
            // Glide is used only when there is no local file and a cover URL is given. Every other
            // case goes to frame extraction.
            if (TextUtils.isEmpty(localFileUrl) && !TextUtils.isEmpty(coverUrl)) {
                try {
                    Glide.with(context).load(coverUrl).crossFade().centerCrop().into(imageView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                showThumnail(imageView, fileUrl);
            }
        }
    }

    /**
     * The tag is set before the task is posted, so postForeground can tell whether the view still
     * wants this path. The background run checks the cache under path, then reads a frame with
     * MediaMetadataRetriever.
     */
    private static void showThumnail(final ImageView imageView, final String path) {
        imageView.setTag(R.id.iv_image, path);
        AsyncRunnable<Bitmap> bitmapAsyncRunnable = new AsyncRunnable<Bitmap>() {
            @Override
            public void postForeground(Bitmap result) {
                // The view was bound to another video meanwhile.
                if (!path.equals(imageView.getTag(R.id.iv_image))) {
                    return;
                }
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    // When no frame could be read, a black fill replaces any image left from a
                    // recycled row.
                    imageView.setImageResource(android.R.color.black);
                }
            }

            @Override
            public Bitmap run() {
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            // Remote URLs go through the overload that takes a header map (here
                            // empty), and local paths through the plain file overload.
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(path);
                        }
                        // getFrameAtTime takes microseconds, so 500 asks for a frame from about
                        // half a millisecond into the video.
                        bitmap = retriever.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Release happens in finally so the retriever is freed even when
                        // extraction fails. A failure in release is ignored so it
                        // cannot discard a frame already taken.
                        try {
                            retriever.release();
                        } catch (Exception ex) {

                        }
                    }
                    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                    if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, android.R.attr.width, android.R.attr.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    // Crop local frames to a 4:3 area when ffmpeg is available
                    if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http") && FfmpegUtils.isFfmpegLoaded) {
                        int screenwidth = bitmap.getWidth();
                        int screenHeight = screenwidth * 3 / 4;

                        int cencenX = 0;
                        // The offset is centred within a height of width*4/3, not within the
                        // bitmap's real height. For a 720x1280 frame: band height 540, offset
                        // (960-540)/2 = 210, and 210+540 = 750 ≤ 1280, so rows 210 to 750 are
                        // kept. For 1280x720: band 960, offset (1706-960)/2 = 373, and 373+960 >
                        // 720, so the frame is not cropped.
                        int cencenY = (screenwidth * 4 / 3 - screenHeight) / 2;

                        // The crop runs only when the band fits within the frame, so
                        // landscape frames are kept whole.
                        if (cencenY + screenHeight <= bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, cencenX, cencenY, screenwidth, screenHeight);
                        }
                    }
                    if (bitmap != null) {
                        // Cached under the path that was read, so later runs for the same path
                        // skip extraction. When that path is the remote URL, showVideoThumnail's
                        // first lookup also finds it.
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                    }
                }
                return bitmap;
            }
        };
        // The frame is read in run on the executor, and the result comes back through
        // postForeground.
        BGTaskExecutors.executors().post(bitmapAsyncRunnable);
    }

    /**
     * An inner, non-static class, so rows can reach the fragment's getActivity and activity.
     */
    class MyAdapter extends MyBaseAdapter<Chat> {

        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<Chat> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused: a new row stores its holder in the view tag, and a recycled
            // row reads the holder back.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_task_document_video, null);
                convertView.setTag(holder);
                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.item_view = convertView.findViewById(R.id.item_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Chat chat = getItem(position);
            // The first row gets 10dp top and bottom padding; the others get only bottom padding,
            // so every row is 10dp apart.
            if (position == 0) {
                convertView.setPadding(0, BaseUtils.dip(10), 0, BaseUtils.dip(10));
            } else {
                convertView.setPadding(0, 0, 0, BaseUtils.dip(10));
            }
            // The old listener is removed before restoring the checked state, so refreshing a
            // recycled row does not report a change to the host for the new chat.
            holder.checkbox.setOnCheckedChangeListener(null);
            if (((SelectFileActivity) context).isSelected(chat)) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
            final ViewHolder checkHolder = holder;
            // Returning true consumes the touch, so an unchecked box cannot be checked once the
            // selected count reaches the limit. Unchecking is never blocked. checkHolder is a
            // final copy because holder is reassigned.
            holder.checkbox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Block checking a new item once the attachment limit is reached
                    if (!checkHolder.checkbox.isChecked() && ((SelectFileActivity) context).getSelectAttachSize() >= activity.getLimit()) {
                        ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
                        return true;
                    }
                    return false;
                }
            });
            // Attached only after the state is restored, so only user toggles reach update.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((SelectFileActivity) context).update(isChecked, chat);
                }
            });

            holder.item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatPlayVideoActivity.intoPlayVideo(getActivity(), chat);
                }
            });
            // When content is empty, coverUrl stays "".
            String coverUrl = "";
            if (!TextUtils.isEmpty(chat.content)) {
                Chat.VideoInfo videoInfo = GsonUtils.fromJson(chat.content, Chat.VideoInfo.class);
                coverUrl = videoInfo.coverThumnail;
            }
            // Parsed again whatever content holds, and null-checked below. The text is cleared
            // when there is no positive duration, so a recycled row does not keep an old value.
            Chat.VideoInfo videoInfo = GsonUtils.fromJson(chat.content, Chat.VideoInfo.class);
            if (videoInfo != null && videoInfo.duration > 0) {
                holder.tv_duration.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
            } else {
                holder.tv_duration.setText("");
            }
            // Clearing the tag makes any frame still being read for this view's earlier row
            // discard its result instead of overwriting the Glide cover.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.coverThumnail)) {
                holder.iv_image.setTag(R.id.iv_image, null);
                Glide.with(context).load(videoInfo.coverThumnail)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop()
                        .placeholder(R.color.black).into(holder.iv_image);
            } else {
                // This branch is reached only when the parsed cover is empty, so coverUrl is empty
                // too, and showVideoThumnail uses its cache or frame path.
                showVideoThumnail(context, holder.iv_image, chat.fileurl, chat.localFileUrl, coverUrl);
            }
            return convertView;
        }

        /**
         * Holds the looked-up child views of one row, so getView does not search for them again.
         */
        private class ViewHolder {
            private CheckBox checkbox;
            private ImageView iv_image;
            private TextView tv_duration;
            private View item_view;
        }
    }
}
