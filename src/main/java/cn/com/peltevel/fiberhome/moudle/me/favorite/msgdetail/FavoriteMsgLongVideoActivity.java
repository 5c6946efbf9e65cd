/*
 * Shows one favorited chat video: it reads the favorite from the intent, downloads the video into
 * the chat video folder when no local copy exists, and then plays it on a TextureView through a
 * single MediaPlayer. The local file name is the last segment of the message's fileurl. save,
 * showMenu, startPlay and requestDownFile each rebuild the same local path from it, so the
 * download target and the playback source always match. The flags isPlaying, isPaused and
 * isStopped are shared by the tap handler, the player listeners and the lifecycle callbacks. A
 * popup menu offers forward, delete, and a copy to Constant.path.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteBean;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Started through toActivity, which puts the FavoriteBean under the "fb" extra that initData reads
 * back.
 */
public class FavoriteMsgLongVideoActivity extends BaseActivity {
	private Chat msg;

	private TextureView textureView;
	private ImageView playBTN;
	private View playLayout;
	private MediaPlayer player;
	private boolean isPlaying;
	private TextView durationTV;
	private ChatVideoStateView cvsvProgress;
	private Timer timer;
	/**
	 * Set by pause() and by completion, and cleared when playback begins; start() resumes only
	 * while it is true.
	 */
	boolean isPaused;
	/**
	 * Set when the user pauses by tapping and when playback completes, so onStart() will not
	 * resume a video the user stopped. A lifecycle pause leaves it false, so that video resumes.
	 */
	private boolean isStopped;
	private FavoriteBean favoriteBean;
	private PopupWindow popupWindow;
	private TextView saveBTN;
	private View dividerV;
	private View ringtMenu;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_favorite_longvideo_detail;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		titleView.setBackgroundResource(R.drawable.title_bg_transparent);
		textureView = (TextureView) findViewById(R.id.play_surface);
		playBTN = (ImageView) findViewById(R.id.play_btn);
		playLayout = findViewById(R.id.play_layout);
		cvsvProgress = (ChatVideoStateView) findViewById(R.id.view_video_state);
		durationTV = (TextView) findViewById(R.id.video_duration);
		textureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the player has been prepared, a tap toggles playback. After completion,
				// isPaused is true and the player is not playing, so the tap clears isStopped and
				// start() plays the video again.
				if (player != null && (isPlaying || isPaused)) {
					if (player.isPlaying()) {
						pause();
						isStopped = true;
					} else {
						isStopped = false;
						start();
					}
				} else if (cvsvProgress.getVisibility() != View.VISIBLE) {
					startPlay();
				}
			}
		});
		ringtMenu = titleView.addRightDrawableMenu(this,R.drawable.ic_menu_black,20,20,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});


		// -1 is MATCH_PARENT, so the popup covers the screen. Any touch on its root dismisses it,
		// and returning false still lets the item clicks run.
		View view = LayoutInflater.from(this).inflate(R.layout.pop_favorite_longvideo_operations, null);
		popupWindow = new PopupWindow(view,-1,-1);

		popupWindow.setOutsideTouchable(true);                // 设置非PopupWindow区域可触摸
		popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 不设置背景，点击外部无法消失
		popupWindow.setAnimationStyle(R.style.WindowStyleShort);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				popupWindow.dismiss();
				return false;
			}
		});
		TextView sendFriend = (TextView) view.findViewById(R.id.popmenu_sendfriend);
		TextView delete = (TextView) view.findViewById(R.id.popmenu_delete);
		saveBTN = (TextView) view.findViewById(R.id.popmenu_save);
		dividerV = view.findViewById(R.id.divider2);
		saveBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				save();
			}
		});
		sendFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				redirect();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				delete();
			}
		});
		// One player is created here. startPlay() resets it before each prepare, and only stop()
		// releases it.
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as preparation finishes, and the overlay and title are
				// hidden.
				if (player != null) {
					player.start();
					isPlaying = true;
					isPaused = false;
					isStopped = false;
					playLayout.setVisibility(View.GONE);
					//主要用于播放结束显示title后遮挡了播放按钮，所以当播放的时候再隐藏下
					titleView.setVisibility(View.GONE);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion counts as a user stop, so onStart() does not restart the video by
				// itself.
				isPaused = true;
				isStopped = true;
				isPlaying = false;
				playLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Copies the downloaded video to Constant.path under the same name. For a fileurl "a/b/v.mp4"
	 * the name is "v.mp4". If the copy already exists, only a toast is shown; if the source is
	 * missing, nothing happens.
	 */
	private void save() {
		String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
		File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
		String savaPath = Constant.path + mVideoName;
		File savaFile = new File(savaPath);
		if (!savaFile.exists()) {
			if (file.exists()) {
				if (FileUtil.copyFile(file.getPath(), savaPath)) {
					ToastUtil.showShort("视频保存到：" + savaPath);
				} else {
					ToastUtil.showShort("视频保存失败");
				}
			}
		} else {
			ToastUtil.showShort("已经成功下载过了");
		}
	}

	private void delete() {
		// Deletes the favorite by its id as a string, then shows a toast and closes on success. A
		// failure leaves the screen as it is.
		FavoriteHelper.deleteFavorite(true, this, true, "" + favoriteBean.id, new FavoriteHelper.FavoriteCallBack() {
			@Override
			public void onSuccess(String result) {
				ToastUtil.showShort(FavoriteMsgLongVideoActivity.this, "删除成功");
				finish();
			}

			@Override
			public void onFailed() {

			}
		});
	}

	private void redirect() {
		FavoriteHelper.redirect(this, favoriteBean);
	}

	/**
	 * The save entry and its divider are shown only when the downloaded file exists locally.
	 */
	private void showMenu() {
		String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
		File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
		if (file.exists()) {
			saveBTN.setVisibility(View.VISIBLE);
			dividerV.setVisibility(View.VISIBLE);
		} else {
			saveBTN.setVisibility(View.GONE);
			dividerV.setVisibility(View.GONE);
		}
		popupWindow.showAsDropDown(ringtMenu);
	}

	@Override
	protected void initData() {
		// Needs initView to have run first, because durationTV and textureView are used here. The
		// message content is JSON for VideoInfo, which supplies w, h and duration.
		favoriteBean = (FavoriteBean) getIntent().getSerializableExtra("fb");
		msg = (Chat) favoriteBean.getFavoriteObj();
		final Chat.VideoInfo videoInfo = GsonUtils.fromJson(msg.content, Chat.VideoInfo.class);
		// Shows the full duration before playback begins, and the timer then counts it down.
		durationTV.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// If the surface becomes ready after the player, the surface is attached and the
				// player seeks to its own position so the frame is drawn.
				if (player != null) {
					player.setSurface(new Surface(surface));
					player.seekTo(player.getCurrentPosition());
				}
				// Fits the video inside the view, keeping its aspect ratio, by comparing
				// cross-products instead of dividing. For a 1280x720 video in a 1080x1920 view,
				// 720*1080 is less than 1280*1920, so the view becomes 1080 wide and 720*1080/1280
				// = 607 high, centered.
				if (videoInfo.h * width > videoInfo.w * height) {
					textureView.setLayoutParams(new FrameLayout.LayoutParams(videoInfo.w * height / videoInfo.h, height, Gravity.CENTER));
				} else {
					textureView.setLayoutParams(new FrameLayout.LayoutParams(width, videoInfo.h * width / videoInfo.w, Gravity.CENTER));
				}
			}
		});
		startPlay();
	}

	/**
	 * With no local file, it downloads according to the network state. Otherwise it starts the
	 * countdown timer and prepares the player asynchronously.
	 */
	private void startPlay() {
		String mVideoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
		File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
		if (!saveFile.exists()) {//下载
			if (!NetUtils.hasNetwork(this)) {
				CommonDialog.newIns(this).setContentText("网络不稳定，下载失败，请稍后重试").setOneBtnText("确定").show();
			} else if (!NetUtils.isWifi(this)) {
				// On mobile data the download waits for confirmation, and cancelling does nothing.
				CommonDialog.newIns(this).setContentText("您当前处于非wifi网络，文件较大是否继续下载？").setCancelText("取消")
						.setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestDownFile(msg.groupId, msg);
					}
				}).show();
			} else {
				requestDownFile(msg.groupId, msg);
			}
		} else {
			try {
				// Cancels any earlier timer, so calling this again leaves just one timer running.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// TimerTask runs on the timer's own thread, so the label update is posted to the
				// main thread. The first run is after 1000 ms, then every 60 ms.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

							@Override
							public void run() {
								try {
									if (player != null && isPlaying) {
										// Shows the remaining whole seconds. With a duration of 95
										// s and a position of 30 s it shows 65; when they are
										// equal it shows the full 95 again.
										int current = player.getCurrentPosition() / 1000;
										int duration = player.getDuration() / 1000;
										if (durationTV != null) {
											if (duration - current == 0) {
												durationTV.setText(VideoUtils.formatVideoDuration(duration));
											} else {
												durationTV.setText(VideoUtils.formatVideoDuration(duration - current));
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, 1000, 60);

				// reset() returns the player to idle, which allows setDataSource even after an
				// earlier prepare. Playback continues in onPrepared.
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(saveFile.getPath());
				player.prepareAsync();
			} catch (Exception e) {
				Log.e("play:", "异常信息：" + e);
			}
		}
	}

	/**
	 * progress runs from 0 to 1, and 1 means the download finished. A value such as 0.42 shows 42
	 * percent.
	 */
	private void updateDownloadState(boolean isSuccess, float progress) {
		if (isSuccess) {
			// The file now exists, so startPlay() prepares it at once, while the success mark
			// stays for 1 s before the play button comes back.
			if (progress == 1) {
				cvsvProgress.showSuccess();
				BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
					@Override
					public void run() {
						playBTN.setVisibility(View.VISIBLE);
						cvsvProgress.setVisibility(View.GONE);
					}
				}, 1000);
				startPlay();
			} else {
				cvsvProgress.setVisibility(View.VISIBLE);
				playBTN.setVisibility(View.GONE);
				cvsvProgress.setCurrPercent((int) (progress * 100));
			}
		} else {
			// On failure the error state shows for 1 s, then the play button returns so a tap can
			// retry.
			cvsvProgress.setVisibility(View.VISIBLE);
			cvsvProgress.showError();
			BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
				@Override
				public void run() {
					playBTN.setVisibility(View.VISIBLE);
					cvsvProgress.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	private void requestDownFile(long groupId, Chat chat) {
		String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
		final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
		QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
		// Uses the group's own company flag when the group is found locally, and the session's
		// enterCompany() otherwise. The negated value goes to getAbsResUrl.
		boolean isCompanyGroup = quanZiGroup != null ? quanZiGroup.isCompany() : UserSession.session().enterCompany();
		String url = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);
		// The callback writes into the same folder and name that startPlay() checks.
		MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {
					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						updateDownloadState(true, 0.03f);
					}

					@Override
					public void inProgress(float progress, long total, int id) {
						// Values of 1 or more are skipped here, so completion is reported only
						// once, from onResponse.
						if (progress >= 1) {
							return;
						}
						// Progress below 3 percent is raised to 0.03, matching the value shown in
						// onBefore.
						float tempProgress = progress < 0.03f ? 0.03f : progress;
						updateDownloadState(true, tempProgress);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Removes the partial file so a later startPlay() downloads again instead
						// of trying to play it.
						saveFile.delete();
						updateDownloadState(false, 0.03f);
					}

					@Override
					public void onResponse(File response, int id) {
						updateDownloadState(true, 1f);
					}
				}
		);
	}

	/**
	 * Acts only while the player is really playing and not already marked paused. The overlay and
	 * title return so the play button can be seen.
	 */
	private void pause() {
		if (player != null && player.isPlaying()) {
			if (!isPaused) {
				try {
					isPlaying = false;
					player.pause();
					playLayout.setVisibility(View.VISIBLE);
					//主要用于暂停的时候显示title，播放结束显示title后遮挡了播放按钮，所以当播放的时候再隐藏下
					titleView.setVisibility(View.VISIBLE);
					isPaused = true;
				} catch (IllegalStateException e) {
					Log.i("VideoPlay", e.getMessage());
				}
			}
		}
	}

	/**
	 * Resumes only after a pause that was not a user stop or a completion.
	 */
	private void start() {
		if (player != null && isPaused) {
			if (!isStopped) {
				player.start();
				isPlaying = true;
				playLayout.setVisibility(View.GONE);
				//主要用于播放结束显示title后遮挡了播放按钮，所以当播放的时候再隐藏下
				titleView.setVisibility(View.GONE);
				isPaused = false;
				isStopped = false;
			}
		}
	}

	/**
	 * On first launch isPaused is false, so this does nothing. After a lifecycle pause it resumes
	 * playback.
	 */
	@Override
	public void onStart() {
		super.onStart();
		start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null && player.isPlaying()) {
			pause();
		}
	}

	/**
	 * stop() may throw if the player was never prepared. That is caught so that release() still
	 * runs, and the timer is cancelled first so no more label updates are posted.
	 */
	private void stop() {
		if (player != null) {
			try {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				isPlaying = false;
				try {
					player.stop();
				} catch (IllegalStateException e) {
				}
				player.release();
			} catch (IllegalStateException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is passed to RedirectHelper without calling super.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
	}

	/**
	 * A null context is ignored without any error.
	 */
	public static void toActivity(Context context, FavoriteBean fb) {
		if (context != null) {
			Intent intent = new Intent(context, FavoriteMsgLongVideoActivity.class);
			intent.putExtra("fb", fb);
			context.startActivity(intent);
		}
	}

}
