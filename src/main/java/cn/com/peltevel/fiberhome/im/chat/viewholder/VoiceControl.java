/*
 * Plays voice messages through one shared MediaPlayer owned by a lazily created singleton; init
 * must run before playback, and destroy releases everything. startVoice stops any earlier clip,
 * then plays a local file when one exists. Otherwise, if the network is up, it streams the remote
 * URL while a background download saves a copy and writes that path back into the message's custom
 * content. The sounding message and URL are cleared on completion, failure or stop, and the
 * VoicePlayListener is told. Between onResume and onPause, the proximity sensor moves output
 * between speaker and earpiece, restarting the clip from the start when switching to the earpiece.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.SoundMeter;

import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Implements SensorEventListener so that proximity readings can reroute the audio of the clip
 * being played.
 */
public class VoiceControl implements SensorEventListener {

    /**
     * Created on first call to myControl and kept for the life of the process.
     */
    private static VoiceControl myVoiceControl;

    /**
     * Created by init and released and set to null by destroy. pause, resume and startVoice use it
     * without a null check, so init must come first.
     */
    private MediaPlayer mediaPlayer;

    private AudioManager mAudioManager;

    private SensorManager mSensorManager;

    private Sensor mProximiny;

    /**
     * Set by init and cleared by destroy, so callers can tell whether init must be called again.
     */
    public boolean mInited = false;

    /**
     * True while output is in normal speaker mode. onSensorChanged acts only when a reading
     * changes this state.
     */
    private boolean mAudioModeNormal = true;

    /**
     * The source given to the player by startVoice; the earpiece restart in onSensorChanged
     * replays it.
     */
    private String mPlayUrl = null;

    private EMMessage soundingMsg;//正在播放的消息

    private EMMessage preMsg;//前一个消息

    /**
     * The UI callback for the clip now playing; startVoice replaces it only after stopVoice has
     * told the old one onStop.
     */
    private VoicePlayListener voicePlayListener;//播放状态监听 监控UI

    private static final String MUSICSERVICECOMMAND_PAUSE = "pause";
    private static final String MUSICSERVICECOMMAND_PLAY = "play";

    /**
     * onStart fires once the player is prepared, onPause and onResume come from pause and resume,
     * and onStop marks the end of a clip however it ended.
     */
    public interface VoicePlayListener {

        public void onStart();

        public void onProgressUpdate(int persent);

        public void onComplete();

        public void onPause();

        public void onResume();

        public void onStop();
    }

    private VoiceControl() {
    }

    /**
     * Synchronizing on the class lets concurrent first calls create only one instance.
     */
    public static VoiceControl myControl() {
        synchronized (VoiceControl.class) {
            if (myVoiceControl == null) {
                myVoiceControl = new VoiceControl();
            }
            return myVoiceControl;
        }
    }

    public void init() {
        mediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) MyApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mInited = true;
    }

    /**
     * 请求网络播放-检查是否已存在
     *
     * @param message
     */
    private String checkDownload(EMMessage message, boolean isAppreciate) {
        String url;
        if (isAppreciate) {
            Content body = EaseMsgHelper.getCustomContent(message, Content.class);
            url = body.getResReply().media.localPath;
            boolean isDownload = isExist(url);
            if (!isDownload) {
                if (NetUtils.hasNetwork(MyApplication.getApplication().getApplicationContext())) {
                    url = ResServer.getAbsResUrl(body.getResReply().media.url, false);
                    // The download runs alongside playback; the remote URL is returned at once, so
                    // this clip streams and later plays use the saved file.
                    downloadVoiceFile(message, body);
                } else {
                    // With no local file and no network there is no source, and null is what
                    // reaches setDataSource in startVoice.
                    url = null;
                }
            }
        } else {
            EaseMsgHelper.VoiceInfo body = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.VoiceInfo.class);
            url = body.localPath;
            boolean isDownload = isExist(url);
            if (!isDownload) {
                if (NetUtils.hasNetwork(MyApplication.getApplication().getApplicationContext())) {
                    url = ResServer.getAbsResUrl(body.remoteUrl, false);
                    downloadVoiceFile(message, body);
                } else {
                    url = null;
                }
            }
        }
        return url;
    }

    /**
     * 请求网络播放-检查是否下载完成，未完成则下载，下载完成保存本地地址
     *
     * @param message
     */
    private void downloadVoiceFile(final EMMessage message, final EaseMsgHelper.VoiceInfo body) {
        // 下载文件名称
        String url = body.remoteUrl;
        // The file name is the last path segment of the remote URL, e.g. ".../voice/a1.amr" gives
        // "a1.amr".
        String mVoiceName = url.substring(url.lastIndexOf("/") + 1);
        // 本地保存路径
        final File mSaveFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
        // 下载语音
        url = ResServer.getAbsResUrl(body.remoteUrl, false);
        MyHttpUtils.downloadFile(url, new FileCallBack(mSaveFile.getParent(), mSaveFile.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("======", "语音消息下载失败");
                // Removing the partial file keeps isExist from treating it as a finished download.
                mSaveFile.delete();
            }

            @Override
            public void onResponse(File response, int id) {
                // 下载完成，修改消息自定义内容
                body.localPath = response.getAbsolutePath();
                // The updated path is written back as JSON under "msg_custom_content", which is
                // where checkDownload reads the local path next time.
                message.setAttribute("msg_custom_content", GsonUtils.toJson(body));
            }
        });

    }

    /**
     * 请求网络播放-检查是否下载完成，未完成则下载，下载完成保存本地地址
     *
     * @param message
     */
    private void downloadVoiceFile(final EMMessage message, final Content body) {
        // 下载文件名称
        String url = body.getResReply().media.url;
        // Same naming rule as the VoiceInfo overload, applied to the media URL of the reply
        // content.
        String mVoiceName = url.substring(url.lastIndexOf("/") + 1);
        // 本地保存路径
        final File mSaveFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
        // 下载语音
        url = ResServer.getAbsResUrl(url, false);
        MyHttpUtils.downloadFile(url, new FileCallBack(mSaveFile.getParent(), mSaveFile.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("======", "语音消息下载失败");
                mSaveFile.delete();
            }

            @Override
            public void onResponse(File response, int id) {
                // 下载完成，修改消息自定义内容
                body.getResReply().media.localPath = response.getAbsolutePath();
                // Stores the new media localPath in the message so later plays find the downloaded
                // file.
                message.setAttribute("msg_custom_content", GsonUtils.toJson(body));
            }
        });

    }

    /**
     * 请求网络播放-检查本地文件是否存在
     *
     * @param path
     * @return
     */
    private boolean isExist(String path) {
        // True only for a non-empty path naming an existing regular file; directories and empty or
        // null paths give false.
        boolean isExit = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                isExit = true;
            }
        }
        return isExit;
    }

    public void startVoice(final EMMessage chat, final VoicePlayListener voicePlayListener) {
        // Defaults isAppreciate to false, so paths are read from VoiceInfo.
        startVoice(chat, false, voicePlayListener);
    }

    /**
     * 启动语音播放
     *
     * @param voicePlayListener
     */
    public void startVoice(final EMMessage chat, boolean isAppreciate, final VoicePlayListener voicePlayListener) {
        // Stopping first resets the player and sends onStop to the previous listener before it is
        // replaced.
        stopVoice();
        this.soundingMsg = chat;
        this.voicePlayListener = voicePlayListener;
        // 检查是否需要下载
        String playUrl = checkDownload(soundingMsg, isAppreciate);
        this.mPlayUrl = playUrl;
        try {
            // Every clip starts on the speaker in normal mode; the proximity sensor may switch it
            // afterwards.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioModeNormal = true;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playUrl);
            // Preparation is asynchronous, so start and onStart happen only in this callback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    if (voicePlayListener != null) {
                        voicePlayListener.onStart();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    doPlayFailedOperation();
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
                    // chat is captured for this clip, so onStop is sent only if the message still
                    // sounding is the one this call started.
                    if (soundingMsg != null && soundingMsg.equals(chat)) {
                        if (voicePlayListener != null) {
                            voicePlayListener.onStop();
                        }
                    }
                    soundingMsg = null;
                    mPlayUrl = null;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            doPlayFailedOperation();
        }
    }


    /**
     * Used after the earpiece restart; this replacement listener sends onStop without checking
     * which message is sounding.
     */
    private void playCompletion() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
                if (voicePlayListener != null) {
                    voicePlayListener.onStop();
                }
                soundingMsg = null;
                mPlayUrl = null;
            }
        });
    }

    /**
     * 异常时停止播放，恢复背景
     */
    private void doPlayFailedOperation() {
        // reset returns the player to the idle state, so the next startVoice can set a new source
        // on it.
        if (mediaPlayer != null) mediaPlayer.reset();
        if (voicePlayListener != null) {
            voicePlayListener.onStop();
        }
        operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
        soundingMsg = null;
        mPlayUrl = null;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // pause and resume only forward to the player and the listener; they do not change
        // soundingMsg or mPlayUrl.
        mediaPlayer.pause();
        if (voicePlayListener != null) {
            voicePlayListener.onPause();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        mediaPlayer.start();
        if (voicePlayListener != null) {
            voicePlayListener.onResume();
        }
    }

    public boolean isPlaying() {
        // Gives false after destroy, when the player is null.
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    // 是否是该语音
    public boolean checkSoundMsg(EMMessage chat) {
        return this.soundingMsg != null && this.soundingMsg.equals(chat);
    }

    // 是否是该语音
    public boolean checkSoundMsg(String msgId) {
        // Compares by message id, so a different EMMessage object for the same message also
        // matches.
        return this.soundingMsg != null && this.soundingMsg.getMsgId().equals(msgId);
    }

    /**
     * 停止播放
     */
    public void stopVoice() {
        // The player is reset, audio focus abandoned and state cleared before the listener hears
        // onStop.
        tryStopVoice();
        operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
        soundingMsg = null;
        mPlayUrl = null;
        if (voicePlayListener != null) {
            voicePlayListener.onStop();
        }
    }

    /**
     * Stops any active or pending playback. It clears the current message but keeps the listener and URL.
     */
    private void tryStopVoice() {
        if (mediaPlayer != null)
            mediaPlayer.reset();
        soundingMsg = null;
    }

    /**
     * 销毁播放器
     */
    public void destroy() {
        // stopVoice runs first, while the player still exists, so any current clip ends with
        // onStop.
        stopVoice();
        mInited = false;
        mAudioManager = null;
        mSensorManager = null;
        mProximiny = null;
        voicePlayListener = null;
        try {
            // The release is attempted in try, and the field is nulled in finally whether or not
            // it throws.
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer = null;
        }
    }

    /**
     * Proximity events arrive only between onResume and onPause; onPause also stops any playing
     * clip.
     */
    public void onResume() {
        if (mSensorManager != null)
            mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        stopVoice();
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only a reading exactly equal to the sensor's maximum range counts as far; any other
        // value is treated as near.
        float f_proximiny = event.values[0];
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    if (f_proximiny == mProximiny.getMaximumRange()) {
                        // Guarded by mAudioModeNormal, so repeated far readings do nothing once
                        // the speaker is on.
                        if (!mAudioModeNormal) {
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                            mAudioManager.setSpeakerphoneOn(true);
                            mAudioModeNormal = true;
                        }
                    } else {
                        if (mAudioModeNormal) {
                            mAudioModeNormal = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // API 21 and above use MODE_IN_COMMUNICATION; older versions use
                                // MODE_IN_CALL.
                                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                            }
                            mAudioManager.setSpeakerphoneOn(false);

                            // Playback restarts from the beginning of mPlayUrl on the earpiece,
                            // prepared asynchronously.
                            EMMessage current = soundingMsg;
                            tryStopVoice();
                            soundingMsg = current;
                            mediaPlayer.reset();
                            // Replays mPlayUrl from its beginning, now routed to the earpiece.
                            mediaPlayer.setDataSource(mPlayUrl);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.prepareAsync();
                            mAudioModeNormal = false;
                            // Replaces the completion listener set by startVoice so that the end
                            // of the restarted clip still clears state and sends onStop.
                            playCompletion();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                doPlayFailedOperation();
            } catch (Exception e) {
                e.printStackTrace();
                doPlayFailedOperation();
            }
        }
    }

    // 声音控制
    private void operBackgroundMusic(String command) {
        // "pause" requests transient audio focus and "play" abandons it; any other command does
        // nothing.
        if (MUSICSERVICECOMMAND_PAUSE.equals(command)) {
            muteAudioFocus(true);
        } else if (MUSICSERVICECOMMAND_PLAY.equals(command)) {
            muteAudioFocus(false);
        }
    }

    public boolean muteAudioFocus(boolean bMute) {
        boolean bool = false;
        AudioManager am = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // Passing a null listener means focus changes are not reported. The return value is
            // true only when the request or abandon call reports AUDIOFOCUS_REQUEST_GRANTED.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int result = am.abandonAudioFocus(null);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
        return bool;
    }

    /**
     * Swaps the UI callback without touching playback, so the new listener receives later events
     * for the current clip.
     */
    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        this.voicePlayListener = voicePlayListener;
    }

}
