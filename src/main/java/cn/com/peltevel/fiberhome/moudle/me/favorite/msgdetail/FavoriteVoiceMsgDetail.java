/*
 * Plays the voice clip with at most one MediaPlayer held at a time. A tap on the label toggles
 * between play, which creates and prepares a new player asynchronously, and stop, which releases
 * it and nulls the field. The player field doubles as the playing state, and callbacks compare
 * their player with the field, so events from a replaced player are ignored. The label shows ▶
 * when idle and ■ once playback starts. setFavoriteMsg must run before the first tap, since play
 * reads url.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.IOException;

/**
 * Shows a favorited voice message (its length, the decrypted content) and plays or stops it on a
 * tap. Playing stops when the screen pauses.
 */
public class FavoriteVoiceMsgDetail implements FavoriteMsgDetailView {

    private TextView voiceTV;
    private MediaPlayer player;
    private String url;
    private String length;
    private Context context;

    @Override
    public void onCreateView(Context context, ViewGroup contentLayout) {
        this.context = context;
        voiceTV = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_voice, contentLayout, true)
                .findViewById(R.id.msg_voicelength);
        voiceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null player means preparing or playing, so a tap during preparation also
                // stops it.
                if (player != null) {
                    stop();
                } else {
                    play();
                }
            }
        });
    }

    @Override
    public void setFavoriteMsg(Chat chat) {
        // The local copy is used only if its file exists; otherwise the server url is played.
        url = chat.localFileUrl != null && new java.io.File(chat.localFileUrl).exists() ? chat.localFileUrl : ResServer.getAbsCommResUrl(chat.fileurl);
        length = chat.content;
        // The chat content is shown as the clip length; content "12" shows "▶ 12''".
        voiceTV.setText("▶ " + length + "''");
    }

    private void play() {
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If stop ran while preparing, the field no longer holds this player, so the
                    // released player is not started.
                    if (mp != player) {
                        return;
                    }
                    mp.start();
                    voiceTV.setText("■ " + length + "''");
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so no completion callback
                    // follows; errors from a replaced player are otherwise ignored.
                    if (mp == player) {
                        stop();
                        ToastUtil.showShort(context, "语音播放失败");
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // stop releases the half-set-up player and resets the label; IOException and runtime
            // errors such as IllegalStateException both end here.
            stop();
            ToastUtil.showShort(context, "语音播放失败");
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The label is reset even when there was no player, so onPause and onDestroy always leave
        // it idle.
        voiceTV.setText("▶ " + length + "''");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        stop();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
