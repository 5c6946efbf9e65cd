/*
 * Plays a local video from a chat message or a task attachment, looping it on a SurfaceView, and
 * offers forward, favorite and save actions on a long press. The source comes from the launching
 * Intent. A task attachment under "taskVideo" takes precedence over a chat message under "chat",
 * and its local path is used both to size the surface in init and to play. Each resume rebuilds
 * the layout and creates a new MediaPlayer, because onPause releases the old one. The position
 * saved in onPause is restored once the new surface exists, and a tap stops playback, releases the
 * player and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情(多媒体播放）
 */
public class ChatPlayVideoActivity extends Activity {

	private FrameLayout play_exit;
	private SurfaceView playView;
	private ImageView video_cover2;
	/**
	 * Recreated in init on every resume and released in onPause and on tap, so it is only usable
	 * between those calls.
	 */
	private MediaPlayer player;
	/**
	 * Stays empty when neither extra is present, which skips play() and the cover timer in
	 * onResume.
	 */
	private String path = "";
	/**
	 * Playback offset in milliseconds saved by onPause while playing; surfaceCreated seeks to it
	 * and then resets it to 0, so 0 means start from the beginning.
	 */
	int position;
	private int mScreenWidth;
	private int mScreenHeight;
	private Chat msg;
	private AttachPreviewModel taskModel;
	/**
	 * Request code shared by both forward actions; onActivityResult shows its toast only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_CODE_REDIRECT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are set up here rather than in onCreate, so every return to the foreground
		// replaces the views and the released player with new ones.
		setContentView(R.layout.recylcer_quanzi__video_play);
		mScreenWidth = BaseUtils.getScreenWidth(this);
		mScreenHeight = BaseUtils.getScreenHeight(this);
		taskModel = getIntent().getParcelableExtra("taskVideo");
		msg = (Chat) getIntent().getSerializableExtra("chat");
		// path must be assigned before init, because init reads a frame from it to size the
		// surface.
		if (taskModel != null) {
			path = taskModel.localUrl;
		} else if (msg != null) {
			path = msg.localFileUrl;
		}
		init();
		if (path != null && path.length() > 0) {
			play();
			// The cover image over the surface is hidden 3000 ms after playback starts; it stays
			// visible when there is nothing to play.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					video_cover2.setVisibility(View.GONE);

				}
			}, 3000);
		}
	}

	private void init() {
		player = new MediaPlayer();
		playView = (SurfaceView) findViewById(R.id.play_surfaceV);
		play_exit = (FrameLayout) findViewById(R.id.play_video);
		video_cover2 = (ImageView) findViewById(R.id.video_cover2);
		ViewGroup.LayoutParams lp = playView.getLayoutParams();
		// Chat videos of type 4 and replies that carry a video get a fixed 4:3 box across the
		// screen width, e.g. width 1080 gives height 1080 * 3 / 4 = 810; other sources are fitted
		// to the screen from a frame of the video, and keep the layout's own size when no frame
		// can be read.
		if (msg != null && msg.type == 4 || (msg != null && msg.contenttype == Chat.TYPE_REPLY && msg.getReplyContent().getResReply().reType == Content.Reply.REPLY_TYPE_VIDEO)) {
			lp.width = mScreenWidth;
			lp.height = mScreenWidth * 3 / 4;
		} else {
			Bitmap videoBitmap = VideoUtils.getVideoPic(this.path);
			if (videoBitmap != null) {
				YqSize displaySize = BitmapUtil.getDisplaySize(mScreenWidth, mScreenHeight, videoBitmap.getWidth(), videoBitmap.getHeight());
				lp.width = displaySize.width;
				lp.height = displaySize.height;
			}
		}
		playView.setLayoutParams(lp);
		playView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			// The player can only draw once the surface exists, so the display is attached here,
			// and an IllegalStateException at that point closes the screen. A saved position means
			// the activity is coming back from onPause, so playback restarts and seeks there, and
			// any failure during that restart is ignored.
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					player.setDisplay(playView.getHolder());
					player.setLooping(true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					finish();
				}
				if (position > 0) {
					try {
						play();
						player.seekTo(position);
						position = 0;
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});

		play_exit.setOnClickListener(new View.OnClickListener() {

			// Stops only if playing, then releases, and finishes in finally, so the screen closes
			// even when the player is already released and throws.
			@Override
			public void onClick(View v) {
				try {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} finally {
					finish();
				}
			}
		});

		play_exit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// The menu entries depend on the source: a chat message gets forward (not for
				// replies), save and cancel; a task attachment gets forward, favorite and save.
				final FhMenuDialog dialog = FhMenuDialog.newInst(ChatPlayVideoActivity.this);
				List<FhMenuDialog.Menu> menuList = new ArrayList<FhMenuDialog.Menu>();
				if (msg != null) {
					if (msg.contenttype != Chat.TYPE_REPLY)
						menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
							@Override
							public void onClick(View option) {
								RedirectHelper.intoRedirectForResult(ChatPlayVideoActivity.this, msg.copy(), REQUEST_CODE_REDIRECT);
								dialog.dismiss();
							}
						}));
					menuList.add(new FhMenuDialog.Menu("保存视频" , new View.OnClickListener() {
						@Override
						public void onClick(View option) {
							// The file name is the text after the last "/", e.g. "/sdcard/a/v.mp4"
							// gives "v.mp4"; with no "/", lastIndexOf returns -1 and the whole
							// string is used. An existing copy under Constant.path stops the save
							// with a toast, and a missing source file only closes the dialog.
							if(!TextUtils.isEmpty(msg.localFileUrl)) {
								String fileName = msg.localFileUrl.substring(msg.localFileUrl.lastIndexOf("/") + 1, msg.localFileUrl.length());
								String savaPath = Constant.path + fileName;
								File savaFile = new File(savaPath);
								if(savaFile.exists()) {
									ToastUtil.showShort("已经成功下载过了");
									dialog.dismiss();
									return;
								}
								File file = new File(msg.localFileUrl);
								if(file.exists()) {
									if(FileUtil.copyFile(msg.localFileUrl, savaPath)) {
										ToastUtil.showShort("视频保存到："+savaPath);
									}else {
										ToastUtil.showShort("视频保存失败");
									}
								}
							}
							dialog.dismiss();
						}
					}));
					menuList.add(new FhMenuDialog.Menu("取消", new View.OnClickListener() {
						@Override
						public void onClick(View option) {
							dialog.dismiss();
						}
					}));
				} else if (taskModel != null) {
					menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
						@Override
						public void onClick(View option) {
							RedirectHelper.RedirectFileBean fileBean;
							// Type 14 is sent unless the content parses to video info with
							// duration 0, which switches it to 4; with empty content nothing is
							// forwarded and the dialog just closes.
							int contenttype = 14;
							if (!TextUtils.isEmpty(taskModel.content)) {
								Chat.VideoInfo videoInfo = GsonUtils.fromJson(taskModel.content, Chat.VideoInfo.class);
								if(videoInfo != null && videoInfo.duration == 0) {
									contenttype = 4;
								}
								fileBean = new RedirectHelper.RedirectFileBean(contenttype, taskModel.url, taskModel.content);
								RedirectHelper.intoSendSrcForResult(ChatPlayVideoActivity.this, fileBean, REQUEST_CODE_REDIRECT);
							}
							dialog.dismiss();
						}
					}));
					menuList.add(new FhMenuDialog.Menu("收藏", new View.OnClickListener() {
						@Override
						public void onClick(View option) {
							dialog.dismiss();
							if(TextUtils.isEmpty(taskModel.content)) {
								ToastUtil.showShort("收藏失败");
							}else {
								// A Chat is built from the attachment fields for FavoriteHelper,
								// with groupId -1 and the same 14 or 4 content type rule used for
								// forwarding; the ids come from string fields through
								// safeParseLong.
								Chat chat = new Chat();
								chat.fileurl = taskModel.url;
								chat.chatid = BaseUtils.safeParseLong(taskModel.attachId);
								chat.userid = BaseUtils.safeParseLong(taskModel.userId);
								chat.username = taskModel.userName;
								chat.txpic = taskModel.userPic;
								chat.groupId = -1L;
								chat.createdate = DateUtil.getCurrentTimeMs();
								chat.content = taskModel.content;
								chat.contenttype = 14;
								Chat.VideoInfo videoInfo = GsonUtils.fromJson(taskModel.content, Chat.VideoInfo.class);
								if(videoInfo != null && videoInfo.duration == 0) {
									chat.contenttype = 4;
								}
								FavoriteHelper.setFavorite(12, chat, taskModel.userName, new FavoriteHelper.FavoriteCallBack() {
									@Override
									public void onSuccess(String str) {
										FavoriteHelper.showFavoriteSuccess(ChatPlayVideoActivity.this);
									}
									
									@Override
									public void onFailed() {
										ToastUtil.showShort("收藏失败");
									}
								});
							}
						}
					}));
					menuList.add(new FhMenuDialog.Menu("保存视频", new View.OnClickListener() {
						@Override
						public void onClick(View option) {
							if(!TextUtils.isEmpty(taskModel.url)) {
								// The target name comes from the remote url, but the bytes are
								// copied from localUrl; the result of copyFile alone decides
								// between the success and failure toasts.
								String fileName = taskModel.url.substring(taskModel.url.lastIndexOf("/") + 1, taskModel.url.length());
								String savaPath = Constant.path + fileName;
								File savaFile = new File(savaPath);
								if(savaFile.exists()) {
									ToastUtil.showShort("已经成功下载过了");
									dialog.dismiss();
									return;
								}
								if(FileUtil.copyFile(taskModel.localUrl, savaPath)) {
									ToastUtil.showShort("视频保存到："+savaPath);
								}else {
									ToastUtil.showShort("视频保存失败");
								}
							}
							dialog.dismiss();
						}
					}));
				}
				dialog.addMenus(menuList).startShow();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both forward paths start a screen with REQUEST_CODE_REDIRECT, and RESULT_OK from it
		// means the content was sent.
		if (requestCode == REQUEST_CODE_REDIRECT && resultCode == RESULT_OK) {
			ToastUtil.showShort("已发送");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read while the video is still playing, before stop and release. release
		// runs whether or not it was playing, and an IllegalStateException is only logged.
		try {
			if (player.isPlaying()) {
				position = player.getCurrentPosition();
				player.stop();
			}
			player.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放
	 */
	private void play() {
		// reset returns the player to idle so that a data source can be set again, as when
		// surfaceCreated calls this on a player that has already played; prepare blocks until the
		// file is ready, and any failure is logged and not passed to the caller.
		try {
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("play:", "异常信息：" + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Entry point for a chat message; the "chat" key matches what onResume reads.
	 */
	public static void intoPlayVideo(Activity context, Chat chat) {
		Intent intent = new Intent(context, ChatPlayVideoActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	/**
	 * Entry point for a task attachment; onResume prefers this "taskVideo" extra over a chat
	 * message when both are present.
	 */
	public static void intoPlayVideo(Activity context, AttachPreviewModel taskVideo) {
		Intent intent = new Intent(context, ChatPlayVideoActivity.class);
		intent.putExtra("taskVideo", taskVideo);
		context.startActivity(intent);
	}

}
