/*
 * Plays a video from a chat message or a task attachment in a MediaPlayer drawn on a SurfaceView.
 * Each onResume reads the intent, resolves a local file path into path, rebuilds the views and a
 * new player in init, and starts play. onPause saves the offset and releases the player. The
 * surface callback reattaches the display and seeks back to the saved offset. A tap closes the
 * screen, and a long press opens a menu of forward, favorite and save actions chosen by the
 * source. The two static intoPlayVideo methods fill the intent extras that onResume reads.
 */
package cn.com.peltevel.fiberhome.im.chat;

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
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatPlayVideoActivity extends Activity {
    private SurfaceView playView;
    private MediaPlayer player;
    private FrameLayout play_exit;
    /**
     * File handed to MediaPlayer.setDataSource; when it stays empty or null, nothing is played and
     * the cover stays visible.
     */
    private String path = "";

    public static final String VIDEO_PATH = Constant.path + "video/";

    /**
     * Playback offset in milliseconds, captured in onPause only while playing and consumed once by
     * surfaceCreated, which seeks to it and then clears it.
     */
    int position;
    private ImageView video_cover2;

    private Content content;
    private Content.Reply resReply;
    private AttachPreviewModel taskModel;

    private EMMessage msg;
    private EaseMsgHelper.VideosInfo mVideosInfo;
    /**
     * Path resolved from the message in onResume; it is the source file for the message branch of
     * "save video".
     */
    private String localFileUrl;
    private int mScreenHeight, mScreenWidth;
    /**
     * Local message type from convertMsgType2Local: 4 and 14 carry VideosInfo, and 25 carries a
     * Content resource reply.
     */
    private int type;

    /**
     * Shared by both forward actions so onActivityResult can recognise either one.
     */
    private static final int REQUEST_CODE_REDIRECT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is set here rather than in onCreate, so the views are rebuilt every time the
        // screen returns, matching onPause, which releases the player that init then recreates.
        setContentView(R.layout.recylcer_quanzi__video_play);
        mScreenWidth = BaseUtils.getScreenWidth(this);
        mScreenHeight = BaseUtils.getScreenHeight(this);

        taskModel = getIntent().getParcelableExtra("taskVideo");
        // intoPlayVideo wraps the message in a one-element list; only the first element is read.
        List<EMMessage> msgStrs = (List<EMMessage>) getIntent().getSerializableExtra("chat");
        if (msgStrs != null && msgStrs.size() > 0) {
            msg = msgStrs.get(0);
            type = EaseMsgHelper.convertMsgType2Local(msg);
            if (type == 14 || type == 4) {
                mVideosInfo = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.VideosInfo.class);
                // Prefers a file already downloaded for this message; otherwise it assumes a copy
                // in VIDEO_PATH named after the last segment of the remote URL, without checking
                // that this copy exists.
                if (FileUtil.isFileExist(mVideosInfo.localPath)) {
                    localFileUrl = mVideosInfo.localPath;
                } else {
                    localFileUrl = VIDEO_PATH + FileUtils.getFileName(mVideosInfo.remoteUrl);
                }

            } else if (type == 25) {
                content = EaseMsgHelper.getCustomContent(msg, Content.class);
                resReply = content.getResReply();
                localFileUrl = resReply.media.localPath;
            } else {
                // finish only schedules closing; the rest of onResume still runs with localFileUrl
                // null, so the null check before play skips playback.
                finish();
            }
        }

        // A task attachment wins when both extras are present.
        if (taskModel != null) {
            path = taskModel.localUrl;
        } else if (msg != null) {
            path = localFileUrl;
        }

        init();
        if (path != null && path.length() > 0) {
            play();
            // 几秒后隐藏视频封面
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    video_cover2.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /* Init views */
    private void init() {
        player = new MediaPlayer();
        playView = (SurfaceView) findViewById(R.id.play_surfaceV);
        play_exit = (FrameLayout) findViewById(R.id.play_video);
        video_cover2 = (ImageView) findViewById(R.id.video_cover2);

        ViewGroup.LayoutParams lp = playView.getLayoutParams();
        // Type 4 fills the screen width and takes the thumbnail's aspect ratio, e.g. width 1080
        // with a 720x1280 thumbnail gives 1080*1280/720 = 1920; without thumbnail sizes it falls
        // back to 4:3, giving 810.
        if (msg != null && type == 4) {
            lp.width = mScreenWidth;
            if (mVideosInfo.thumHeight != 0 && mVideosInfo.thumWidth != 0) {
                lp.height = mScreenWidth * mVideosInfo.thumHeight / mVideosInfo.thumWidth;
            } else {
                lp.height = mScreenWidth * 3 / 4;
            }
        } else if (msg != null && type == 25
                && resReply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
            lp.width = mScreenWidth;
            lp.height = mScreenWidth * 3 / 4;
        } else {
            // Task attachments, type 14 messages and non-video replies reach this branch and size
            // the view from a frame of the file; if no frame is returned, the layout's own size is
            // kept.
            Bitmap videoBitmap = VideoUtils.getVideoPic(path);
            if (videoBitmap != null) {
                YqSize yqSize = BitmapUtil.getDisplaySize(mScreenWidth, mScreenHeight,
                        videoBitmap.getWidth(), videoBitmap.getHeight());
                lp.width = yqSize.width;
                lp.height = yqSize.height;
            }
        }
        playView.setLayoutParams(lp);
        // This buffer type only matters on old Android versions, which needed it for MediaPlayer
        // output; newer ones set it on their own.
        playView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 设置视频显示
                try {
                    // The surface is recreated after each resume, so the display must be
                    // reattached here before frames can appear; looping replays the clip until the
                    // user leaves.
                    player.setDisplay(playView.getHolder());
                    player.setLooping(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    finish();
                }
                // play restarts from the beginning with reset and prepare, so the seek has to
                // follow it; clearing position stops a later surface from seeking again, and any
                // failure leaves playback at the start.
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
            @Override
            public void onClick(View v) {
                // finish sits in finally so the screen closes even when the player is in a bad
                // state; onPause later calls isPlaying on the released player, and its catch
                // absorbs the resulting IllegalStateException.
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
            public boolean onLongClick(View view) {
                final FhMenuDialog dialog = FhMenuDialog.newInst(ChatPlayVideoActivity.this);
                List<FhMenuDialog.Menu> menuList = new ArrayList<>();
                // Messages get forward (not for type 25), save and cancel, while task attachments
                // get forward, favorite and save; with neither, an empty menu is shown.
                if (msg != null) {
                    if (type != 25) {
                        menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RedirectHelper.intoRedirectForResult(ChatPlayVideoActivity.this, new RedirectHelper.RedirectContentBean(msg.getMsgId()),
                                        REQUEST_CODE_REDIRECT);
                                dialog.dismiss();
                            }
                        }));
                    }
                    menuList.add(new FhMenuDialog.Menu("保存视频", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saving copies the file into VIDEO_PATH under its own name; if that
                            // target exists (as it does when localFileUrl already points there),
                            // only the message's stored path is updated.
                            if (!TextUtils.isEmpty(localFileUrl)) {
                                String fileName = FileUtils.getFileName(localFileUrl);
                                String savaPath = VIDEO_PATH + fileName;
                                File savaFile = new File(savaPath);
                                if (savaFile.exists()) {
                                    updateMsgLocalPath(savaPath);
                                    ToastUtil.showShort("已经成功下载过了");
                                    dialog.dismiss();
                                    return;
                                }

                                File file = new File(localFileUrl);
                                boolean savaFileNew = false;
                                // The copy runs only when the source exists and createDirFile
                                // reports a new target; otherwise the dialog closes without a
                                // message.
                                if (!savaFile.isFile()) {
                                    savaFileNew = FileUtil.createDirFile(savaPath);
                                }

                                if (file.exists() && savaFileNew) {
                                    if (FileUtil.copyFile(localFileUrl, savaPath)) {
                                        updateMsgLocalPath(savaPath);
                                        ToastUtil.showShort("视频保存到：" + savaPath);
                                    } else {
                                        ToastUtil.showShort("视频保存失败");
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    }));
                    menuList.add(new FhMenuDialog.Menu("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }));
                } else if (taskModel != null) {
                    menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(taskModel.content)) {
                                // Defaults to type 14 and switches to 4 when the attachment JSON
                                // parses with a nonzero duration, e.g. duration 0 keeps 14.
                                int contenttype = 14;
                                EaseMsgHelper.VideosInfo videoInfo = GsonUtils.fromJson(taskModel.content, EaseMsgHelper.VideosInfo.class);
                                if (videoInfo != null && videoInfo.duration != 0L) {
                                    contenttype = 4;
                                }
                                // The forward sends the remote URL and the raw JSON, not the local
                                // file.
                                RedirectHelper.RedirectFileBean fileBean = new RedirectHelper.RedirectFileBean
                                        (contenttype, taskModel.url, taskModel.content);
                                RedirectHelper.intoSendSrcForResult(ChatPlayVideoActivity.this, fileBean, REQUEST_CODE_REDIRECT);
                            }
                            Log.i("===转发==002", "===转发==002");
                            dialog.dismiss();
                        }
                    }));
                    menuList.add(new FhMenuDialog.Menu("收藏", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes first, and the result arrives later through the
                            // callback as a toast.
                            dialog.dismiss();
                            if (TextUtils.isEmpty(taskModel.content)) {
                                ToastUtil.showShort("收藏失败");
                            } else {
                                Chat chat = new Chat();
                                chat.fileurl = taskModel.url;
                                chat.chatid = BaseUtils.safeParseLong(taskModel.attachId);
                                chat.userid = BaseUtils.safeParseLong(taskModel.userId);
                                chat.username = taskModel.userName;
                                chat.txpic = taskModel.userPic;
                                chat.groupId = -1;
                                chat.createdate = DateUtil.getCurrentTimeMs();
                                chat.content = taskModel.content;
                                chat.contenttype = 14;
                                // Uses the same duration rule as forwarding to pick 14 or 4, this
                                // time parsing into Chat.VideoInfo.
                                Chat.VideoInfo videoInfo = GsonUtils.fromJson(taskModel.content, Chat.VideoInfo.class);
                                if (videoInfo != null && videoInfo.duration != 0L) {
                                    chat.contenttype = 4;
                                }

                                FavoriteHelper.setFavorite(12, chat, taskModel.userName,
                                        new FavoriteHelper.FavoriteCallBack() {
                                            @Override
                                            public void onSuccess(String result) {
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
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(taskModel.url)) {
                                // The saved name is the URL text after its last slash, e.g.
                                // ".../files/a.mp4" gives "a.mp4"; the bytes come from localUrl.
                                String fileName = taskModel.url.substring(taskModel.url.lastIndexOf("/") + 1, taskModel.url.length());
                                String savaPath = VIDEO_PATH + fileName;

                                File savaFile = new File(savaPath);
                                if (savaFile.exists()) {
                                    ToastUtil.showShort("已经成功下载过了");
                                    dialog.dismiss();
                                    return;
                                }

                                // Unlike the message branch, no stored path is updated, because a
                                // task attachment has no message to write back.
                                if (FileUtil.copyFile(taskModel.localUrl, savaPath)) {
                                    ToastUtil.showShort("视频保存到：" + savaPath);
                                } else {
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
        // Only a successful result from either forward flow shows the sent toast.
        if (requestCode == REQUEST_CODE_REDIRECT && resultCode == RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The offset is kept only while playing, but the player is released on every pause, so
            // it cannot be used again until onResume runs init.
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
     * Sets the path on the parsed video info so a later open can find the saved copy, then asks
     * the chat SDK to update msg; type 25 replies leave mVideosInfo null and are skipped.
     */
    private void updateMsgLocalPath(String localPath) {
        // Resource-reply messages carry no video info to update
        if (mVideosInfo == null) {
            return;
        }
        mVideosInfo.localPath = localPath;
        EMClient.getInstance().chatManager().updateMessage(msg);
    }

    private void play() {
        try {
            // reset returns the player to idle so setDataSource is legal however often play is
            // called, from onResume or from surfaceCreated.
            player.reset();
            player.setDataSource(path);
            // prepare blocks the calling thread until the file is ready; any failure is only
            // logged, and the screen stays on the cover.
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

    public static void intoPlayVideo(Activity context, EMMessage chat) {
        List<EMMessage> emMessages = new ArrayList<>();
        emMessages.add(chat);
        Intent intent = new Intent(context, ChatPlayVideoActivity.class);
        // The list is passed as a Serializable extra under "chat", the key onResume reads.
        intent.putExtra("chat", (Serializable) emMessages);
        context.startActivity(intent);
    }

    public static void intoPlayVideo(Activity context, AttachPreviewModel taskVideo) {
        Intent intent = new Intent(context, ChatPlayVideoActivity.class);
        // Stored under "taskVideo" and read back with getParcelableExtra in onResume.
        intent.putExtra("taskVideo", taskVideo);
        context.startActivity(intent);
    }
}
