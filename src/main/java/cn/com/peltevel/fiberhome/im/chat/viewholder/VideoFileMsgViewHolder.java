/*
 * Renders a chat bubble for a video message. It sizes the cover box by the thumbnail's
 * orientation, shows file size and duration, and shows send progress for outgoing messages. The
 * cover comes from the in-memory cache, a remote thumbnail loaded by Glide, or a frame pulled from
 * the video on a background task. Tapping plays the video if a copy exists on disk, otherwise
 * downloads it after network checks, and a long press hands the message to the listener. initView
 * must run before updateDisplay, which attaches the handlers and sets thumSize for showThumnail to
 * read.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.chat.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

public class VideoFileMsgViewHolder extends MsgViewHolderWrapper {

	/**
	 * Cover box sides in pixels, computed once when the class loads: the long side is 200dp and
	 * the short side 120dp.
	 */
	private static int dip200 = BaseUtils.dip(200);
	private static int dip120 = BaseUtils.dip(120);

	ImageView imgCover;
	View layCover;
	ChatVideoStateView viewVideoState;

	private TextView videoSize;
	private TextView videoDuration;

	/**
	 * Target size for scaling a frame taken from the video; reset on each updateDisplay from the
	 * thumbnail's width and height.
	 */
	private YqSize thumSize;
	
	public VideoFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
		super(flag, view, sizeLevel, msgViewListener);
	}

	public VideoFileMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
		super(inflater, parent, flag, sizeLevel, msgViewListener);
	}


	/**
	 * Returning true consumes the long press, so no click fires after it.
	 */
	View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if(msgViewListener != null) {
				msgViewListener.onMsgLongClick(getMsgObj());
			}
			return true;
		}

	};
	
	/**
	 * Only a message whose status is SUCCESS can be played. The video counts as present if either
	 * the sender's local path or the download target under VIDEO_PATH exists.
	 */
	View.OnClickListener onVideClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final EMMessage msg = getMsgObj();
			if (msg.status() == EMMessage.Status.SUCCESS) {
				EaseMsgHelper.VideosInfo videosInfo = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.VideosInfo.class);
				String localPath = videosInfo.localPath;
				String remoteUrl = videosInfo.remoteUrl;
				String videoName = FileUtils.getFileName(remoteUrl);
				// This must match the file downloadVideo writes, since both name it after the last
				// part of the remote URL.
				String downPath = ChatPlayVideoActivity.VIDEO_PATH + videoName;

				// 视频已经下载
				if (FileUtil.isFileExist(localPath) || FileUtil.isFileExist(downPath)) {
					ChatPlayVideoActivity.intoPlayVideo((Activity)getContext(), msg);
				} else { // 视频没有下载
					downloadAndPlay(msg, videosInfo);
				}
			} else {
				ToastUtil.showShort("消息发送中");
			}
		}

		
	};

	/**
	 * With no network a one-button failure dialog is shown. On a non-Wi-Fi network the user must
	 * confirm before the download starts, and on Wi-Fi it starts at once.
	 */
	private void downloadAndPlay(final EMMessage msg, final EaseMsgHelper.VideosInfo videosInfo) {
		if (!NetUtils.hasNetwork(getContext())) {
			CommonDialog.newIns(getContext()).setContentText("网络不稳定，下载失败，请稍后重试").setOneBtnText("确定").show();
		} else {
			if (!NetUtils.isWifi(getContext())) {
				final CommonDialog dialog = CommonDialog.newIns(getContext());
				dialog.setContentText("您当前处于非wifi网络，文件较大是否继续下载？").setCancelText("取消").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (dialog != null) {
							dialog.dismiss();
						}
						downloadVideo(msg, videosInfo);
					}
				}).show();
			} else {
				downloadVideo(msg, videosInfo);
			}
		}
	}
	
	/**
	 * Saves under VIDEO_PATH with the remote file's name, so the click handler finds the file on
	 * later taps. The progress overlay stays visible until the download ends.
	 */
	private void downloadVideo(final EMMessage message, EaseMsgHelper.VideosInfo videosInfo) {
		viewVideoState.setVisibility(View.VISIBLE);

		String remoteUrl = videosInfo.remoteUrl;
		String videoName = FileUtils.getFileName(remoteUrl);
		final File saveFile = new File(ChatPlayVideoActivity.VIDEO_PATH, videoName);
		String url = ResServer.getAbsResUrl(remoteUrl, false);
		MyHttpUtils.downloadFile(url, new FileCallBack(ChatPlayVideoActivity.VIDEO_PATH, videoName) {

			@Override
			public void inProgress(final float progress, long total, int id) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// progress is a fraction, so 0.429 becomes 42 percent; the int cast drops
						// the rest.
						viewVideoState.setCurrPercent((int)(progress * 100));
					}
				});

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.e("==onError==", "error: " + e.getMessage());
				viewVideoState.setVisibility(View.GONE);
				// A partial file is deleted because the click handler treats any file at this path
				// as a finished download and would try to play it.
				if (saveFile.exists()) {
					saveFile.delete();
				}
			}

			@Override
			public void onResponse(File response, int id) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						viewVideoState.setVisibility(View.GONE);
						ChatPlayVideoActivity.intoPlayVideo((Activity)getContext(), message);
					}
				});

			}
		});
	}


	@Override
	protected View inflateLayout(LayoutInflater inflater) {
		// Left and right layouts are the two bubble sides; any other flag yields null.
		if (flag == FLAG_LEFT) {
			return inflater.inflate(R.layout.recylcer_quanzi_chat_video_file_l, contentView, false);
		} else if (flag == FLAG_RIGHT) {
			return inflater.inflate(R.layout.recylcer_quanzi_chat_video_file_r, contentView, false);
		}
		return null;
	}

	@Override
	protected void initView() {
		super.initView();
		layCover = view.findViewById(R.id.lay_cover);
		imgCover = (ImageView) view.findViewById(R.id.img_cover);
		viewVideoState = (ChatVideoStateView) view.findViewById(R.id.view_video_state);

		// The shared loading indicator is hidden because this bubble shows progress through
		// viewVideoState.
		if (imgLoading != null) {
			imgLoading.setVisibility(View.GONE);
		}

		videoSize = (TextView) view.findViewById(R.id.video_size);
		videoDuration = (TextView) view.findViewById(R.id.video_duration);
	}


	@Override
	public void updateDisplay() {
		super.updateDisplay();

		layCover.setOnLongClickListener(onVideOnLongClickListener);
		layCover.setOnClickListener(onVideClickListener);

		EMMessage mVideoMsg = getMsgObj();
		// 初始化封面
		if (!mVideoMsg.equals(getOldMsgObj())) {
			imgCover.setImageResource(android.R.color.black);
		}

		EaseMsgHelper.VideosInfo videosInfo = EaseMsgHelper.getCustomContent(mVideoMsg, EaseMsgHelper.VideosInfo.class);
		thumSize = BitmapUtil.getThumSize(videosInfo.thumWidth, videosInfo.thumHeight);
		int mImageWidth;
		int mImageHeight;
		int wt = videosInfo.thumWidth;
		int ht = videosInfo.thumHeight;
		// A portrait thumbnail (width less than height) gets a 120dp by 200dp box, and anything
		// else, square included, gets 200dp by 120dp. So 720x1280 gives 120 by 200, while 1280x720
		// or 500x500 give 200 by 120.
		if(wt < ht) {
			// 竖图
			mImageWidth = dip120;
		} else {
			mImageWidth = dip200;
		}
		if(ht > wt) {
			// 竖图
			mImageHeight = dip200;
		} else {
			mImageHeight = dip120;
		}
		// The cover's parent must be a LinearLayout, or this cast throws.
		LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams)layCover.getLayoutParams();
		lpLayPicL.width = mImageWidth;
		lpLayPicL.height = mImageHeight;

		videoSize.setText(VideoUtils.getVideoSize(videosInfo.size));
		videoDuration.setText(VideoUtils.getVideoDuration(videosInfo.duration));

		// An outgoing message shows the overlay only while its status isn't SUCCESS and its
		// progress is under 100. Incoming messages hide it here; downloadVideo shows it during a
		// download.
		if (mVideoMsg.direct() == EMMessage.Direct.SEND) {

			if (mVideoMsg.status().equals(EMMessage.Status.SUCCESS)) {
				viewVideoState.setVisibility(View.GONE);
			} else {
				viewVideoState.setVisibility(View.VISIBLE);
				if (mVideoMsg.progress() < 100) {
					viewVideoState.setCurrPercent(mVideoMsg.progress());
				} else {
					viewVideoState.setVisibility(View.GONE);
				}
			}
		} else {
			viewVideoState.setVisibility(View.GONE);
		}

		String localPath = videosInfo.localPath;
		String remoteUrl = videosInfo.remoteUrl;
		String remoteThumUrl = videosInfo.remoteThumUrl;

		// picUrl is both the cache key and the frame source: the local file if present, otherwise
		// the absolute URL of the remote video itself, not its thumbnail.
		String picUrl;
		if (FileUtil.isFileExist(localPath)) {
			picUrl = localPath;
		} else {
			picUrl = ResServer.getAbsResUrl(remoteUrl, false);
		}

		// A cache hit shows at once. On a miss, a frame is pulled from the video only when there
		// is no remote thumbnail URL; otherwise Glide loads the thumbnail.
		Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(picUrl);
		if (cacheCover != null) {
			imgCover.setImageBitmap(cacheCover);
		} else {
			if (TextUtils.isEmpty(remoteThumUrl)) {
				showThumnail(imgCover, mVideoMsg, picUrl);
			} else {
				Glide.with(getContext())
					.load(remoteThumUrl)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.crossFade()
					.centerCrop()
					.dontAnimate()
					.placeholder(imgCover.getDrawable())
					.into(imgCover);
			}
		}

	}

	private void showThumnail(final ImageView imageView, final EMMessage msg, final String path) {

		// Copied into a final local so a later updateDisplay that changes thumSize doesn't alter
		// this task's scaling.
		final YqSize size = thumSize;
		BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
			@Override
			public void postForeground(Bitmap result) {
				// The holder may have been rebound while the task ran, so the result is applied
				// only if it still shows the same message.
				if (msg == null || !msg.equals(getMsgObj())) {
					// the loaded frame belongs to a message that is no longer shown, so do nothing
					return;

				}

				if (result != null) {
					imageView.setImageBitmap(result);
				} else {
					// Extraction failed, so the cover falls back to black.
					imageView.setImageResource(android.R.color.black);
				}
			}

			@Override
			public Bitmap run() {
				Bitmap cacheBitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
				if (cacheBitmap == null) {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						// A path starting with http, in any case, goes to the remote overload with
						// empty headers; anything else is treated as a local file.
						if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
							retriever.setDataSource(path, new HashMap<String, String>());
						} else {
							retriever.setDataSource(path);
						}
						// The time is in microseconds, so this takes a frame 0.5 ms into the
						// video.
						cacheBitmap = retriever.getFrameAtTime(500L);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						try {
							retriever.release();
						} catch (Exception ex) {
							// Ignore failures while cleaning up.
						}
					}
				}
				// A cache hit also goes through scaling below and is stored again under the same
				// key.
				Bitmap lastBitmap = cacheBitmap;
				// If the size has a zero or negative side, createScaledBitmap throws. The unscaled
				// frame is then cached and shown instead.
				if (cacheBitmap != null && size != null) {
					try {
						lastBitmap = Bitmap.createScaledBitmap(cacheBitmap, size.width, size.height, true);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}

				// Stored under path, the key updateDisplay looks up, so binding this message again
				// shows the frame without another extraction.
				if (lastBitmap != null) {
					ImageLoader.getInstance().addBitmapToLruCache(path, lastBitmap);
				}

				return lastBitmap;
			}
		});
	}
}
