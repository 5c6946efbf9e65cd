/*
 * Sets up a VideoView with a media controller in onCreateView. setFavoriteMsg picks a local or
 * remote source and starts playback, and the host's lifecycle calls pause or stop it. Full-screen
 * state lives in fullScreen and changes only through setFullScreen, which sets orientation and
 * window flags, then tells the FullScreenDelegate so the host can hide its own parts. While full
 * screen, onBackPressed consumes back.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.io.File;

/**
 * Plays a favorited video (the downloaded copy when there is one). The full-screen button turns
 * the screen to landscape full screen; back turns it back first.
 */
public class FavoriteVideoMsgDetail implements FavoriteMsgDetailView {

    private final FullScreenDelegate delegate;
    private Activity activity;
    private VideoView videoView;
    private boolean fullScreen;

    public FavoriteVideoMsgDetail(FullScreenDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreateView(Context context, ViewGroup contentLayout) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_video, contentLayout, true);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(context));
        view.findViewById(R.id.btn_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!fullScreen);
            }
        });
    }

    @Override
    public void setFavoriteMsg(Chat chat) {
        // The file name is the text after the last slash, so ".../v/abc.mp4" gives "abc.mp4". A
        // url without a slash is taken whole, because lastIndexOf returns -1. A null url gives an
        // empty name, which skips the local check.
        String name = chat.fileurl == null ? "" : chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        if (!name.isEmpty() && ChatVideoRecordActivity.isDownloadedVideo(name)) {
            videoView.setVideoURI(Uri.fromFile(new File(ChatVideoRecordActivity.getChatVideoSavePath(), name)));
        } else {
            // Otherwise the stored url is turned into an absolute resource url and streamed.
            videoView.setVideoURI(Uri.parse(ResServer.getAbsCommResUrl(chat.fileurl)));
        }
        videoView.start();
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        // Leaving full screen always sets portrait rather than any orientation set before.
        activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The delegate is told after the window flags change, on every toggle in either direction.
        delegate.fullScreen(full);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        // Playback is only paused; onStart does not resume it.
        videoView.pause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
    }

    @Override
    public boolean onBackPressed() {
        if (fullScreen) {
            // A first back leaves full screen and is consumed; the next back goes to the host.
            setFullScreen(false);
            return true;
        }
        return false;
    }
}
