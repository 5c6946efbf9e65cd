/*
 * Runs the video tab of the attachment picker. setData keeps only video messages whose file is
 * present on the device, sorts them newest first and shows them with a checkbox, duration and
 * cover. Selection lives in the hosting SelectFileActivity, which the rows query and update
 * through isSelected, getSelectAttachSize, getLimit and update. onCreateView inflates the layout
 * once, and onActivityCreated binds the views that setData needs. The static showVideoThumnail and
 * showThumnail fill an image view from an LRU cache, a cover URL or a frame read from the video on
 * a background executor.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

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
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.im.chat.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VideoFragment extends FileBaseFragment {

  /**
   * Kept across view recreation so the layout is inflated only once; onCreateView returns this
   * same view afterwards.
   */
  private View rootView;

  private ListView listView;
  private View loadingView;
  private View emptyView;
  private TextView textView;

  private MyAdapter adapter;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_task_video, container, false);
    }
    return rootView;
  }

  @Override
  protected void refresh(int position) {
    // Only records the position in the inherited field; the list is not reloaded here.
    this.position = position;
  }

  /**
   * Needs initView to have run, since it uses loadingView, emptyView and listView at once.
   */
  @Override
  protected void setData(List<EMMessage> messages) {
    loadingView.setVisibility(View.GONE);
    List<EMMessage> result = new ArrayList<EMMessage>();
    for (EMMessage temp : messages) {
      EaseMsgHelper.VideosInfo videosInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(temp), EaseMsgHelper.VideosInfo.class);
      String videoName = FileUtils.getFileName(videosInfo.remoteUrl);
      String downPath = ChatPlayVideoActivity.VIDEO_PATH + videoName;
      // A message is listed when either its recorded localPath exists or a downloaded copy exists
      // under ChatPlayVideoActivity.VIDEO_PATH, named by the file name taken from remoteUrl.
      // Videos present in neither place are left out.
      if (FileUtil.isFileExist(videosInfo.localPath) || FileUtil.isFileExist(downPath)) {
        result.add(temp);
      }
    }
    // With nothing to show, the empty view appears and an existing adapter is emptied so old rows
    // disappear. If no adapter exists yet, none is created.
    if(result.size() == 0){
      emptyView.setVisibility(View.VISIBLE);
      if (adapter != null) {
        adapter.setList(result);
      }
    } else {
      emptyView.setVisibility(View.GONE);
      // Sorts by message time, newest first: times 200 and 100 put 200 before 100, and equal times
      // compare as 0.
      Collections.sort(result, new Comparator<EMMessage>() {
        @Override
        public int compare(EMMessage o1, EMMessage o2) {
          if (o1.getMsgTime() > o2.getMsgTime()) {
            return -1;
          }
          return o1.getMsgTime() == o2.getMsgTime() ? 0 : 1;
        }
      });
      // The adapter is created on the first non-empty result; later results only swap its list.
      if (adapter == null) {
        adapter = new MyAdapter(getActivity(), result);
        listView.setAdapter(adapter);
      } else {
        adapter.setList(result);
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // rootView is reused, so onActivityCreated can run again on an already bound view; the check
    // keeps initView, and with it addHeaderView, from running twice.
    if (listView == null) {
      initView();
    }
  }

  private void initView(){
    listView = (ListView) rootView.findViewById(R.id.listview);
    loadingView = rootView.findViewById(R.id.loadingView);
    emptyView = rootView.findViewById(R.id.empty_lay);
    // Header row for the list. Because it is a list header, the adapter's position 0 is the first
    // video row, not this text.
    textView = new TextView(getActivity());
    textView.setPadding(BaseUtils.dip(12), 0, 0, 0);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setBackgroundColor(0xffffffff);
    textView.setTextColor(0xff333333);
    textView.setText("已下载的视频");
    textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,BaseUtils.dip(50)));
    listView.addHeaderView(textView);
    // Enables the activity's pull-to-refresh only when the first item is visible and its top is at
    // 0, or when there are no children; any scroll away from the top disables it.
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem == 0){
          if(listView.getChildAt(0) == null || listView.getChildAt(0).getTop() == 0){
            ((SelectFileActivity)getActivity()).setSwipeEnabledTrue();
          }else{
            ((SelectFileActivity)getActivity()).setSwipeEnabledFalse();
          }
        }else{
          ((SelectFileActivity)getActivity()).setSwipeEnabledFalse();
        }
      }
    });
    // Stays visible until the first setData call hides it.
    loadingView.setVisibility(View.VISIBLE);
  }


  class MyAdapter extends MyBaseAdapter<EMMessage> {

    public MyAdapter(Context context) {
      super(context);
    }

    public MyAdapter(Context context, List<EMMessage> list) {
      super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Rows are recycled: a new holder is created only for a fresh view, otherwise the one stored
      // in the tag is reused.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_task_document_video, null);
        convertView.setTag(holder);
        holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
        holder.item_view = convertView.findViewById(R.id.item_view);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final EMMessage chat = getItem(position);
      // The first video row gets an extra 10dp of top padding; the others get only bottom padding.
      if(position == 0){
        convertView.setPadding(0,BaseUtils.dip(10),0,BaseUtils.dip(10));
      }else{
        convertView.setPadding(0,0,0,BaseUtils.dip(10));
      }
      // The old listener is cleared before setChecked. Otherwise restoring a recycled row's state
      // would call update with the message this row showed before.
      holder.checkbox.setOnCheckedChangeListener(null);
      if (((SelectFileActivity) context).isSelected(chat)) {
        holder.checkbox.setChecked(true);
      } else {
        holder.checkbox.setChecked(false);
      }
      final ViewHolder finalHolder = holder;
      // Blocks checking once the pick count has reached the limit. Returning true consumes the
      // touch, so the box does not toggle. For example, with a limit of 3 and 3 picked, touching
      // an unchecked box only shows the toast, while unchecking is always let through.
      holder.checkbox.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if(!finalHolder.checkbox.isChecked() && ((SelectFileActivity)context).getSelectAttachSize() >= activity.getLimit()){
            ToastUtil.showShort(context.getResources().getString(R.string.attach_limit));
            return true;
          }
          return false;
        }
      });
      // Each real check change goes to the activity, which keeps the shared selection and the
      // button labels.
      holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          ((SelectFileActivity) context).update(b, chat);
        }
      });

      holder.item_view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tapping the row, outside the checkbox, plays the video instead of selecting it.
          ChatPlayVideoActivity.intoPlayVideo(getActivity(), chat);
        }
      });

      // The duration is shown only when the parsed info has a positive value. Otherwise the text
      // is cleared, since a recycled row may still carry the previous video's duration.
      EaseMsgHelper.VideosInfo videoInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), EaseMsgHelper.VideosInfo.class);
      if (videoInfo != null && videoInfo.duration > 0) {
        holder.tv_duration.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
      } else {
        holder.tv_duration.setText("");
      }
      //显示视频封面
      if (videoInfo != null && !TextUtils.isEmpty(videoInfo.remoteThumUrl)) {
        Glide.with(context).load(videoInfo.remoteThumUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop().placeholder(R.color.black).into(holder.iv_image);
      } else {
        // Clearing cancels any Glide load still bound to a recycled view, so an old cover cannot
        // arrive late; black is shown instead.
        Glide.clear(holder.iv_image);
        holder.iv_image.setImageResource(R.color.black);
      }
      return convertView;
    }

    private class ViewHolder {
      private CheckBox checkbox;
      private ImageView iv_image;
      private TextView tv_duration;
      private View item_view;
    }
  }

  /**
   * Looks first in the LRU cache under remoteUrl. Otherwise, for a non-empty remoteUrl, it takes
   * the name after the last "/" (a path ending in "/v/a.mp4" gives "a.mp4") and uses the saved
   * copy if that name was downloaded. With a null or empty remoteUrl and no cache hit, the view is
   * left unchanged.
   */
  public static void showVideoThumnail(Context context, ImageView imageView, String remoteUrl, String localFileUrl,
      String thumCoverUrl) {
    String mFileUrl = remoteUrl;
    Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
    if (cacheCover != null) {
      imageView.setImageBitmap(cacheCover);
    } else if (!TextUtils.isEmpty(remoteUrl)) {
      String mVideoNameL = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
      boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
      if (isDownloaded) {
        try {
          File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
          mFileUrl = mFile.getAbsolutePath();
        } catch (Exception e) {
          mFileUrl = remoteUrl;
        }
      }
      String coverUrl = thumCoverUrl;
      // A frame is read from the video file when localFileUrl is set or no cover URL exists; only
      // a remote-only video with a cover URL goes through Glide.
      if (!TextUtils.isEmpty(localFileUrl) || TextUtils.isEmpty(coverUrl)) {
        showThumnail(imageView, mFileUrl);
      } else {
        try {
          // Glide.with throws IllegalArgumentException for a destroyed activity; catching it
          // leaves the view as it was.
          Glide.with(context).load(coverUrl).crossFade().centerCrop().into(imageView);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Work runs on BGTaskExecutors: run() builds the bitmap off the main thread and postForeground
   * sets it on the view. A black fill is set when no bitmap could be made.
   */
  private static void showThumnail(final ImageView imageView, final String path) {
    BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
      @Override
      public Bitmap run() {
        Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
        if (bitmap == null) {
          final int kind = MediaStore.Video.Thumbnails.MINI_KIND;
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          try {
            // Paths starting with "http" (in any case) go through the URL-and-headers form of
            // setDataSource with an empty header map; anything else is opened as a file path.
            if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
              retriever.setDataSource(path, new HashMap<String, String>());
            } else {
              retriever.setDataSource(path);
            }
            // The time is in microseconds, so this asks for a frame 500 µs into the video, i.e.
            // right at its start.
            bitmap = retriever.getFrameAtTime(500);
          } catch (Exception ex) {
            ex.printStackTrace();
          } finally {
            // release is always attempted, and any exception from it is ignored, so a failed read
            // still frees the retriever.
            try {
              retriever.release();
            } catch (Exception ex) {
            }
          }
          if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, android.R.attr.width,
                android.R.attr.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
          }
          // The crop applies only to local files while FfmpegUtils.isFfmpegLoaded is set. It keeps
          // a band 3/4 of the width tall, centred within a 3:4 portrait height. For w=640: h=480
          // and t=(853-480)/2=186, so rows 186 to 665 are kept. It is skipped unless t+h fits
          // within the bitmap height.
          if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http") && FfmpegUtils.isFfmpegLoaded) {
            int w = bitmap.getWidth();
            int h = w * 3 / 4;
            int t = (w * 4/ 3 - h) / 2;
            if(t + h <= bitmap.getHeight()){
              bitmap = Bitmap.createBitmap(bitmap,0,t,w,h);
            }
          }
          // Only successful results are cached, under the path given, so a failed extraction is
          // retried on the next call.
          if (bitmap != null) {
            ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
          }
        }
        return bitmap;
      }

      @Override
      public void postForeground(Bitmap result) {
        if (result != null) {
          imageView.setImageBitmap(result);
        } else {
          imageView.setImageResource(android.R.color.black);
        }
      }
    });
  }


}
