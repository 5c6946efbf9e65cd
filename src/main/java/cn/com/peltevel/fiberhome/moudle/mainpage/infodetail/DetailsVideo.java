/*
 * Builds the inline video block of a news-detail page and collects play statistics for it.
 * setPhotos inflates the item, sets up a shared MyVideoView with completion and error listeners,
 * and binds each attachment: type "2" gets the play button and the size and duration text, and
 * type "1" loads a cover bitmap with Glide. Playback goes through startPlayVideoWithNetworkHint,
 * which asks for confirmation off Wi-Fi, then startPlayVideo records the start time. Each
 * completion queues a record in datajson, deduplicated by begin time. logVideoTime stops the
 * player, adds a final record and posts the queue, which is cleared only on success.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.videoplayer.MyVideoView;
import cn.com.peltevel.fiberhome.common.videoplayer.MyVideoView.IOnErrorListener;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request110;
import cn.com.peltevel.fiberhome.http.request.Request110.dataJson;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.http.response.Response009.AttachList;
import cn.com.peltevel.fiberhome.moudle.mainpage.cache.InfoCacheManager;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailsVideo{
	
	private BaseActivity activity;
	private FrameLayout.LayoutParams mParam;
	private TextView videoSizeTV, videoDurationTV;
	private LinearLayout parentView;
	/**
	 * Play records waiting to be uploaded. Completions and requestVideoInfo add to it, and it is
	 * emptied only after a successful upload, so records from a failed upload go out again with
	 * the next one.
	 */
	private List<dataJson> datajson = new ArrayList<dataJson>();

	/**
	 * Wall-clock start and end in whole epoch seconds; their difference becomes TotalTime, e.g. a
	 * start of 1000 and an end of 1075 give "75".
	 */
	private long VideoStartSeconds;
	private long VideoEndSeconds;
	private String TotalTime; // 总的播放时间
	private boolean IsCompleted;
	/**
	 * Start and end as formatted strings from timeFormat; the begin time is also the key that
	 * addPlayStatisticWithoutSameItem deduplicates on.
	 */
	private String VideoStartTime;
	private String VideoEndTime;

	/**
	 * Goes into every statistics record and keys the saved playback position in InfoCacheManager.
	 */
	private String newsInfoId;
	
	public DetailsVideo(BaseActivity activity,String newsInfoId){
		this.activity = activity;
		this.newsInfoId = newsInfoId;
	}

	public void setParentView(LinearLayout layout) {
		parentView = layout;
	}
	
	/**
	 * Created on demand by setPhotos and replaced by startFullScreenVideo; the pause, resume,
	 * stop, scroll and log methods check it for null first.
	 */
	private MyVideoView mViewVideo;
	
	/**
	 * Set by pauseByUser and stopVideo and reset whenever a player is set up; startVideo resumes
	 * only while it is true.
	 */
	private boolean bPauseByUser;//是否用户手动暂停
	
	/**
	 * Inflates one video item and appends it to parentView, so setParentView must be called first.
	 * The player is reused across calls, but its listeners and the pause flag are reset each time.
	 * Attachments are scanned in order, so a later attachment of the same type overwrites the
	 * handler, texts or cover set by an earlier one.
	 */
	public void setPhotos(ViewGroup layZiXun, int location, boolean isAtlas, final NewInfo newsInfo,List<AttachList> attachList) {
		View view = View.inflate(activity, R.layout.layout_zixun_detail_video, null);
		ImageView img;
			img = (ImageView) view.findViewById(R.id.zixun_news_icon1);
			TextView desc = (TextView) view.findViewById(R.id.zixun_news_icon_desc1);
			TextView atlas = (TextView) view.findViewById(R.id.tuji);
			if(mViewVideo==null){
				mViewVideo = new MyVideoView(activity);
			}
			mViewVideo.setLive(newsInfo.islive);
			bPauseByUser = false;
			// The loading indicator, play button and play overlay are looked up in the player
			// layout returned by updateVideo, not in the inflated item view.
			final View layVideo = mViewVideo.updateVideo(null, layZiXun);
			final View layout_loading = layVideo.findViewById(R.id.layout_loading);
			final ImageView img_play = (ImageView) layVideo.findViewById(R.id.img_play);
			final View layout_play = layVideo.findViewById(R.id.layout_play);
			TextView videoDurationTV = (TextView) layVideo.findViewById(R.id.video_duration);
			TextView videoSizeTV = (TextView) layVideo.findViewById(R.id.video_size);
			
			mViewVideo.setOnCompletionListener(new MyVideoView.IOnCompletionListener() {
				
				@Override
				public void onCompletion() {
					// Leaves landscape by requesting portrait; any other requested orientation is
					// left alone.
					int requestedOrientation=activity.getRequestedOrientation();
					if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						activity.setRequestedOrientation(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					layout_play.setVisibility(View.VISIBLE);
					// Records one finished play: the end time, the wall-clock seconds since the
					// last start and the video's own duration. The record is queued locally, not
					// sent now.
					IsCompleted = true;
					VideoEndTime = timeFormat(getCurrentTime());
					VideoEndSeconds = getSeconds(getCurrentTime());
					TotalTime = String.valueOf((VideoEndSeconds - VideoStartSeconds));
					// 上报播放时长
					Request110.dataJson statistics = new Request110.dataJson();
					statistics.setNetworkType(NetUtils.getNetworkType(activity));
					statistics.setNewsId(newsInfoId);
					statistics.setPlayBeginTime(VideoStartTime);
					statistics.setPlayEndTime(VideoEndTime);
					statistics.setPlayTime(TotalTime);
					statistics.setUserId(activity.userId);
					// 如果使用统计要将视频播放详细数据也上报了
					statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
					addPlayStatisticWithoutSameItem(statistics);
				}
			});

			mViewVideo.setOnErrorListener(new IOnErrorListener() {

				@Override
				public void onError(int what) {
					// Error code 1 is ignored. For other codes the overlay and an error dialog are
					// shown, but not once the activity is destroyed.
					if (what != 1) {
						if (!activity.isActDestroyed) {
							layout_play.setVisibility(View.VISIBLE);
							showPlayVideoErrorDialog();
						}
					}
				}
			});
			
			img_play.setVisibility(View.VISIBLE);
			// The item's media area is full width and fixed at 200dp high.
			RelativeLayout.LayoutParams RelativeParams = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
							DensityUtils.dip2px(activity, 200));
			view.findViewById(R.id.lay_1zixun).setLayoutParams(RelativeParams);
			for (int i = 0; i < attachList.size(); i++) {
				final AttachList attach = attachList.get(i);
				Log.d("zixun", " " + attach.url + " " + attach.type);
				// Type "2" is the video: the play button's handler captures its URL and runs the
				// Wi-Fi check before playing.
				if ("2".equals(attach.type)) {
					img_play.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							startPlayVideoWithNetworkHint(attach.url,layout_loading);
						}
					});
					// The description is hidden when it is empty or holds the literal text "null".
					if (TextUtils.isEmpty(attach.descrip)) {// 之前是空的
						desc.setVisibility(View.GONE);
					} else if(attach.descrip.equals("null")){// null时的情况
						desc.setVisibility(View.GONE);
					} else {
						desc.setVisibility(View.VISIBLE);
						desc.setText(attach.descrip);
					}

					// Size and duration are shown only for positive values; zero or a negative
					// value clears the text.
					if (attach.size > 0) {
						videoSizeTV.setText(VideoUtils.getVideoSizeFull(attach.size));
					} else {
						videoSizeTV.setText("");
					}
					if (attach.timelong > 0) {
						videoDurationTV.setText(VideoUtils.formatVideoDur(attach.timelong));
					} else {
						videoDurationTV.setText("");
					}
				} else if ("1".equals(attach.type)) {// 图片
					// Type "1" is the cover image. It loads asynchronously as a bitmap, with the
					// source cached on disk, and becomes the play button's background once ready.
					Glide.with(activity).load(ResServer.getAbsResUrl(attach.url)).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(new SimpleTarget<Bitmap>() {    
						@Override
						public void onResourceReady(Bitmap arg0, GlideAnimation<? super Bitmap> arg1) {
							img_play.setBackgroundDrawable(
									new BitmapDrawable(
											activity.getResources(),
											arg0));
						}
					});
					// The atlas badge is set only by image attachments, and shows only for
					// location 1 in an atlas.
					if (location == 1 && isAtlas) {
						atlas.setVisibility(View.VISIBLE);
						atlas.getBackground().setAlpha(127);// 半透明
					}else {
						atlas.setVisibility(View.GONE);
					}
				}
			}
			parentView.addView(view);
	}
	
	// 全屏播放时使用这个
	public void startFullScreenVideo(ViewGroup layZiXun,final String videoUrl,boolean bLive){
		// Always builds a new player, replacing any from setPhotos, then tries to play at once
		// through the Wi-Fi check.
		mViewVideo = new MyVideoView(activity);
		mViewVideo.setLive(bLive);
		bPauseByUser = false;
		final View layVideo = mViewVideo.updateVideo(null, layZiXun);
		final View layout_loading = layVideo.findViewById(R.id.layout_loading);
		final ImageView img_play = (ImageView) layVideo.findViewById(R.id.img_play);
		final View layout_play = layVideo.findViewById(R.id.layout_play);
		
		mViewVideo.setOnCompletionListener(new MyVideoView.IOnCompletionListener() {
			
			@Override
			public void onCompletion() {
				int screenOrientationc = activity.getRequestedOrientation();
				if (screenOrientationc == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(screenOrientationc == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				layout_play.setVisibility(View.VISIBLE);
				IsCompleted = true;
				VideoEndTime = timeFormat(getCurrentTime());
				VideoEndSeconds = getSeconds(getCurrentTime());
				TotalTime = String.valueOf((VideoEndSeconds - VideoStartSeconds));
				// 上报播放时长
				Request110.dataJson statistics = new Request110.dataJson();
				statistics.setNetworkType(NetUtils.getNetworkType(activity));
				statistics.setNewsId(newsInfoId);
				statistics.setPlayBeginTime(VideoStartTime);
				statistics.setPlayEndTime(VideoEndTime);
				statistics.setPlayTime(TotalTime);
				statistics.setUserId(activity.userId);
				// 如果使用统计要将视频播放详细数据也上报了
				statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
				addPlayStatisticWithoutSameItem(statistics);
				
			}
		});
		
		mViewVideo.setOnErrorListener(new IOnErrorListener() {

			@Override
			public void onError(int what) {
				if (what != 1) {
					if (!activity.isActDestroyed) {
						layout_play.setVisibility(View.VISIBLE);
						showPlayVideoErrorDialog();

					}
				}
			}
		});
		
		layout_play.setVisibility(View.VISIBLE);
		
		// The play button starts without the Wi-Fi prompt, seeks to the saved position after
		// setting the path, and resets the start time that TotalTime is measured from.
		img_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewVideo.setVideoPath(videoUrl);
				mViewVideo.initLoading(layout_loading);
				mViewVideo.setEnable(true);
				mViewVideo.showLoading();
				mViewVideo.seekTo(InfoCacheManager.getCacheManager().getVideoPlayPosition(newsInfoId));
				mViewVideo.start();
				
				VideoStartTime = timeFormat(getCurrentTime());
				VideoStartSeconds = getSeconds(getCurrentTime());
				Log.i("playlog", "VideoStartTime------>" + VideoStartTime);
				TCAgent.onEvent(activity, "视频资讯点播", "视频资讯点播");
			}
		});
		
		startPlayVideoWithNetworkHint(videoUrl,layout_loading);
	}
	
	
	/**
	 * Off Wi-Fi, playback waits for the user to confirm in a dialog; if they don't confirm,
	 * nothing plays and no start time is recorded. On Wi-Fi it plays at once.
	 */
	private void startPlayVideoWithNetworkHint(final String url,final View layout_loading) {
		 // 非wifi环境需要给出提示
		if (!NetUtils.isWifi(activity)) {
			final CommonDialog commDialog = new CommonDialog(activity);
			commDialog.setContentText("当前处于非Wi-Fi环境下，继续播放将会消耗您的流量，是否继续播放？").setComfirmText("确定")
					.setComfirmClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startPlayVideo(url,layout_loading);
							commDialog.dismiss();
						}
					}).setCancelText("取消").show();
		} else {
			startPlayVideo(url,layout_loading);
		}
	}

	/**
	 * Cancelling the dialog, including with a touch outside it, stops playback.
	 */
	private void showPlayVideoErrorDialog() {
		Dialog customeNoticeDialog = DialogUtil.getCustomeNoticeDialog(activity, R.style.loadingDialog,"无法获取视频地址\n请检查网络情况");
		customeNoticeDialog.setCanceledOnTouchOutside(true);
		customeNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mViewVideo.stopPlayback();
			}
		});
		customeNoticeDialog.show();
	}
	
	/**
	 * Seeks to the position that pauseByUser or stopVideo saved for this news item, then starts.
	 * The start time is taken after start() and becomes this play's begin-time key.
	 */
	private void startPlayVideo(String url,View layout_loading) {
		mViewVideo.seekTo(InfoCacheManager.getCacheManager().getVideoPlayPosition(newsInfoId));
		mViewVideo.setVideoPath(url);
		mViewVideo.initLoading(layout_loading);
		mViewVideo.setEnable(true);
		mViewVideo.showLoading();
		mViewVideo.start();
		VideoStartTime = timeFormat(getCurrentTime());
		VideoStartSeconds = getSeconds(getCurrentTime());
		Log.i("playlog", "VideoStartTime------>" + VideoStartTime);
		TCAgent.onEvent(activity, "视频资讯点播", "视频资讯点播");
	}

	/**
	 * The first record for a given begin time wins, so after a completion the record that
	 * logVideoTime builds for the same play is dropped. Existing entries with a null begin time
	 * are skipped, so they never block a new record.
	 */
	private void addPlayStatisticWithoutSameItem(dataJson data){
		for(dataJson json:datajson){
			if(json.getPlayBeginTime()!=null){
				if(json.getPlayBeginTime().equals(data.getPlayBeginTime())){
					return;
				}
			}
		}
		datajson.add(data);
	}
	
	/**
	 * Does nothing if no play has started. Otherwise it queues a record built from the current
	 * start and end fields and posts the whole queue as JSON with msgId APP110. The queue is
	 * cleared only in onSuccess, so after a failure the records stay for the next call.
	 */
	private void requestVideoInfo() {
		if (!TextUtils.isEmpty(VideoStartTime)) {
			Request110 request110 = new Request110();
			request110.msgId = "APP110";
			request110.type = 1;
			
			TotalTime = String.valueOf((VideoEndSeconds - VideoStartSeconds));
			Request110.dataJson statistics = new Request110.dataJson();
			statistics.setNetworkType(NetUtils.getNetworkType(activity));
			statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
			statistics.setNewsId(newsInfoId);
			statistics.setPlayBeginTime(VideoStartTime);
			statistics.setPlayEndTime(VideoEndTime);
			statistics.setPlayTime(TotalTime);
			statistics.setUserId(activity.userId);
				
			// totalDuration comes from getDuration, alongside totalTime from getVideoDuration.
			if(mViewVideo != null){
				mViewVideo.getDuration();
				statistics.totalDuration = mViewVideo.getDuration();
			}
			
			addPlayStatisticWithoutSameItem(statistics);
			
			request110.dataJson = GsonUtils.toJson(datajson);

			YQNetWork yqNetWork = new YQNetWork(activity,Servers.server_network_statis);
			yqNetWork.postRequest(request110, new YQNetCallBack<Response009>() {

				@Override
				public Response009 parse(String json) {
					return GsonUtils.fromJson(json, Response009.class);
				}

				@Override
				public void onSuccess(Response009 result) {
					super.onSuccess(result);
					datajson.clear();
				}

			});
		}
	}
	
	/**
	 * Stops and releases the player and unregisters its broadcast, then stamps the end time and
	 * reports. It only acts if a player exists.
	 */
	public void logVideoTime(){
		if(mViewVideo!=null){
			mViewVideo.stopPlayback();
			mViewVideo.release(true);
			mViewVideo.unRegisterBroadcast();
			VideoEndTime = timeFormat(getCurrentTime());
			VideoEndSeconds = getSeconds(getCurrentTime());
			requestVideoInfo();
			
		}
	}
	
	/**
	 * Acts only while playing. It saves the position under newsInfoId, so the next start resumes
	 * there.
	 */
	public void pauseByUser(){
		if(mViewVideo != null && mViewVideo.isPlaying()){
			// 记录已经播放的视频时长
			InfoCacheManager.getCacheManager().setVideoPlayPosition(newsInfoId, mViewVideo.getCurrentPosition());
			mViewVideo.pause();
			bPauseByUser = true;// 用户手动暂停
			mViewVideo.mMediaController.hide();// 暂停时隐藏播控栏
		}
	}
	
	/**
	 * Resumes only a player that this class paused and that is still paused, so a pause from
	 * elsewhere is not undone.
	 */
	public void startVideo(){
		if(mViewVideo!=null && bPauseByUser && mViewVideo.isPause()){
			mViewVideo.start();
		}
	}
	
	/**
	 * Like pauseByUser, but pauses through pause2.
	 */
	public void stopVideo(){
		if(mViewVideo != null && mViewVideo.isPlaying()){
			// 记录已经播放的视频时长
			InfoCacheManager.getCacheManager().setVideoPlayPosition(newsInfoId, mViewVideo.getCurrentPosition());
			mViewVideo.pause2();
			bPauseByUser = true;// 用户手动暂停
			mViewVideo.mMediaController.hide();// 暂停时隐藏播控栏
		}
		
	}
	
	public Time getCurrentTime() {
		Time t1 = new Time();
		t1.setToNow();
		return t1;
	}
	
	/**
	 * toMillis(true) ignores the isDst field, and integer division truncates to whole seconds,
	 * e.g. 1500 ms gives 1.
	 */
	public long getSeconds(Time time) {
		return time.toMillis(true) / 1000;
	}
	
	/**
	 * strftime-style pattern giving year-month-day hour:minute:second, the form sent as the play
	 * begin and end times.
	 */
	public String timeFormat(Time time) {
		return time.format("%Y-%m-%d %H:%M:%S");
	}
	
	public boolean isFullScreen() {
		return false;
	}
	
	/**
	 * Moves the floating player with the scroll. While playing or paused, the offset is clamped to
	 * at least 30dp so part of the video stays visible. On a 2x screen, sclY 10 becomes 60 and
	 * startY 100 gives 60+5+100 = 165.
	 */
	public void updateVideoPosDuringScroll(int sclY, int startY) {
		if (mViewVideo != null) {
			int y = sclY;
			if (mViewVideo.isPlaying() || mViewVideo.isPause()) {
				// 播放、暂停最少要露出一部分
				int minPos = BaseUtils.dipToPx(30);
				if (y < minPos) {
					y = minPos;
				}
			}
				mViewVideo.updateVideoLayout(y + 5 + startY);

		}
	}
	
	/**
	 * Requires an existing player. Landscape saves the current size and margins in mParam and
	 * stretches the player to the full display with no margins. Portrait runs only once mParam is
	 * set, and builds a fixed layout: 200dp high, 12dp side margins and a 110dp top margin.
	 */
	public void updateVideoParams(boolean isLand) {
		if (isLand) {
			FrameLayout.LayoutParams pa = (FrameLayout.LayoutParams) mViewVideo.getLayoutParams();
			mParam = new FrameLayout.LayoutParams(pa.width, pa.height);
			mParam.leftMargin = pa.leftMargin;
			mParam.rightMargin = pa.rightMargin;
			mParam.topMargin = pa.topMargin;

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			pa.width = dm.widthPixels;
			pa.height = dm.heightPixels;
			pa.topMargin = 0;
			pa.leftMargin = 0;
			pa.rightMargin = 0;
			mViewVideo.updateVideoLayout(pa);
		} else {
			if (mParam != null) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, BaseUtils.dip(200));
				layoutParams.leftMargin = BaseUtils.dip(12);
				layoutParams.rightMargin = BaseUtils.dip(12);
				layoutParams.topMargin = BaseUtils.dip(110);
				mViewVideo.updateVideoLayout(layoutParams);
			}

		}
	}

}
