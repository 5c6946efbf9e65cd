/*
 * Plays group-chat voice messages through one shared MediaPlayer held by a process-wide singleton,
 * and moves the sound between loudspeaker and earpiece using the proximity sensor. init must run
 * before any playback call, because it creates the player and looks up the audio and sensor
 * services; destroy releases them again. Each start call first stops the current clip, then
 * checkDownload picks a local path or a remote URL, starting a background download when needed.
 * Listener callbacks report start, stop and completion to the single registered VoicePlayListener.
 * The host screen's onResume and onPause register and unregister the sensor listener, and a "near"
 * reading during playback restarts the same source in call mode.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.SoundMeter;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class VoiceControl implements SensorEventListener {

	/**
	 * The one instance, created lazily by myControl() and never cleared.
	 */
	private static VoiceControl myControl;
	private static final String MUSICSERVICECOMMAND_PAUSE = "pause";
	private static final String MUSICSERVICECOMMAND_PLAY = "play";
	/**
	 * Set by init and cleared by destroy.
	 */
	public boolean mInited = false;

	private VoicePlayListener voicePlayListener;
	private SensorManager mSensorManager;
	private Sensor mProximiny;
	private AudioManager mAudioManager;
	private MediaPlayer mediaPlayer;
	/**
	 * True while audio is in normal mode; onSensorChanged checks it so that each route switch
	 * happens once per change of proximity, not once per sensor event.
	 */
	private boolean mAudioModeNormal = true;
	/**
	 * Message currently playing, or null when idle; checkSoundMsg compares against it.
	 */
	private Chat soundingMsg;
	private Chat preMsg;
	/**
	 * Progress timer, created only by the two-argument startVoice.
	 */
	private Timer timer;
	/**
	 * Source of the current clip, kept so that onSensorChanged can restart the same source after
	 * switching to the earpiece.
	 */
	private String mPlayUrl = null;
	
	public interface VoicePlayListener {
		public void onStart();

		public void onPause();

		public void onResume();

		public void onStop();
		
		public void onComplete();
		
		public void onProgressUpdate(int currentTime);
	}

	private VoiceControl() {
	}

	/**
	 * Lazy creation under the class lock; the returned instance still needs init before playback.
	 */
	public static VoiceControl myControl() {
		synchronized (VoiceControl.class) {
			if (myControl == null) {
				myControl = new VoiceControl();
			}
			return myControl;
		}
	}

	/**
	 * startVoice, pause and resume dereference mediaPlayer and mAudioManager without null checks,
	 * so this must run first. getDefaultSensor returns null on devices without a proximity sensor.
	 */
	public void init() {
		mediaPlayer = new MediaPlayer();
		mAudioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) MyApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mInited = true;
	}

	/**
	 * The file name is the last path segment, e.g. "x/y/c.amr" gives "c.amr". If it is already
	 * downloaded, sendState 1 or 3 plays fileurl unchanged, 4 or 5 plays the absolute remote URL,
	 * and any other state plays the local copy. If it is not downloaded, the remote URL is
	 * streamed while a download runs, or the result is null when offline. The second getAbsResUrl
	 * argument is the negation of isCompany.
	 */
	private String checkDownload(boolean isCompany, Chat msg) {
		String playUrl ;
		String mVoiceName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
		boolean isDownloaded = SoundMeter.isDownloadedVideo(mVoiceName);
		if (isDownloaded) {
			if (msg.sendState == 1 || msg.sendState == 3) {
				playUrl = msg.fileurl;
			} else if (msg.sendState == 4 || msg.sendState == 5) {
				playUrl = ResServer.getAbsResUrl(msg.fileurl, isCompany ? false : true);
				// state 5: an earlier download failed, so try again
				if (msg.sendState == 5) {
					downloadVoiceFile(msg, isCompany);
				}
			} else {
				File localVoiceFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
				playUrl = localVoiceFile.getAbsolutePath();
			}
		} else {
			if (NetUtils.hasNetwork(MyApplication.getApplication().getApplicationContext())) {
				playUrl = ResServer.getAbsResUrl(msg.fileurl, isCompany ? false : true);
				downloadVoiceFile(msg, isCompany);
			} else {
				playUrl = null;
			}
		}
		return playUrl;
	}

	/**
	 * Saves to the same save path and name that checkDownload uses for the local copy. A
	 * successful download changes no state here.
	 */
	private void downloadVoiceFile(final Chat msg, final boolean isCompany) {
		String mVoiceName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
		final File mSaveFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
		String url = ResServer.getAbsResUrl(msg.fileurl, isCompany ? false : true);
		MyHttpUtils.downloadFile(url, new FileCallBack(mSaveFile.getParent(), mSaveFile.getName()) {

			@Override
			public void onError(Call call, Exception e, int id) {
				// Marks the message state 5 and persists it, both on the message row and as the
				// group's last-message info.
				msg.sendState = 5;
				QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(msg, msg.groupId);
				m.update(m.getId());
				QuanZiGroup q = QuanZiController.getQuanZiGoup(msg.groupId);
				if(q != null){
					q.saveOrUpdateLastChatMessageInfo(msg);
				}
				// Removes the partial file so that it is not left at the save path.
				mSaveFile.delete();
			}

			@Override
			public void onResponse(File response, int id) {
			}

		});
	}

	/**
	 * Asynchronous variant. Playback and onStart begin in onPrepared, and any exception from setup
	 * or from the player goes to doPlayFailedOperation. The stopVoice call first sends onStop to
	 * the previous listener, so the earlier row ends its animation before this listener replaces
	 * it.
	 */
	public void startVoice(final Chat chat, final boolean isCompanyGroup, final VoicePlayListener voicePlayListener) {
		stopVoice();
		soundingMsg = chat;
		this.voicePlayListener = voicePlayListener;
		String playUrl = checkDownload(isCompanyGroup, soundingMsg);
		mPlayUrl = playUrl;
		
		try {
			// Every clip starts on the loudspeaker, so the sensor logic starts from the normal
			// state.
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioModeNormal = true;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playUrl);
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
					// Fires onStop only if this clip is still the current message, so a completion
					// after the message was replaced or cleared stays silent.
					if (null != soundingMsg && soundingMsg.equals(chat)){
						if (voicePlayListener != null)
							voicePlayListener.onStop();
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
	 * Completion handler installed after a sensor restart. Unlike startVoice's handler, it fires
	 * onStop without checking which message is playing.
	 */
	private void playCompletion () {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
				if (voicePlayListener != null) 
					voicePlayListener.onStop();
				soundingMsg = null;
				mPlayUrl = null;
			}
		});
	}

	/**
	 * Common failure path: resets the player, notifies onStop, abandons audio focus and clears the
	 * current message and URL.
	 */
	private void doPlayFailedOperation () {
		if (mediaPlayer != null)
			mediaPlayer.reset();
		if (voicePlayListener != null) {
			voicePlayListener.onStop();
		}
		operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
		soundingMsg = null;
		mPlayUrl = null;
	}
	
	/**
	 * Synchronous variant: prepare() blocks the calling thread, and it uses whatever listener was
	 * set earlier through setVoicePlayListener or a previous call. An empty or null URL, as when
	 * the file is missing and the device is offline, shows a notice dialog on the top activity
	 * instead of playing.
	 */
	public void startVoice(final Chat chat, final boolean isCompanyGroup) {
		stopVoice();
		soundingMsg = chat;
		String playUrl = checkDownload(isCompanyGroup, soundingMsg);
		mPlayUrl = playUrl;
		if (TextUtils.isEmpty(playUrl)) {
			Dialog dialog = DialogUtil.getCustomeNoticeDialog(ActivityCollector.getTop(), R.style.loadingDialog, "播放失败");
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
			dialog.show();
		} else {
			try {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioModeNormal = true;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Installed after start(); completion reports onComplete rather than onStop.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
						soundingMsg = null;
						mPlayUrl = null;
						timer.cancel();
						timer = null;
						if (voicePlayListener != null)
							voicePlayListener.onComplete();
					}
				});

				if (voicePlayListener != null)
					voicePlayListener.onStart();

				// report playback progress every 30 ms
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's background thread, so the listener receives progress
						// off the UI thread.
						if (mediaPlayer.isPlaying() && voicePlayListener != null) {
							voicePlayListener.onProgressUpdate(mediaPlayer.getCurrentPosition());
						}
					}
				}, 0, 30);
			} catch (Exception e) {
				// Same cleanup as completion, but reports onStop.
				if (mediaPlayer != null)
					mediaPlayer.stop();
				operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
				soundingMsg = null;
				mPlayUrl = null;
				if (timer != null) {
					timer.cancel();
				}
				timer = null;
				if (voicePlayListener != null) {
					voicePlayListener.onStop();
				}
			}
		}
	}

	/**
	 * soundingMsg stays set, so checkSoundMsg still matches the paused message.
	 */
	public void pause() {
		mediaPlayer.pause();
		if (voicePlayListener != null) {
			voicePlayListener.onPause();
		}
	}

	public void resume() {
		mediaPlayer.start();
		if (voicePlayListener != null) {
			voicePlayListener.onResume();
		}
	}

	/**
	 * Returns false after destroy has released and cleared the player.
	 */
	public boolean isPlaying() {
		return null == mediaPlayer ? false : mediaPlayer.isPlaying();
	}

	/**
	 * Equality is decided by Chat.equals; rows use it to decide whether a tap starts or stops
	 * playback.
	 */
	public boolean checkSoundMsg(Chat msg) {
		return null != soundingMsg && soundingMsg.equals(msg);
	}

	/**
	 * Notifies the listener's onStop even when nothing was playing, and keeps that listener
	 * registered.
	 */
	public void stopVoice() {
		tryStopVoice();
		operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
		soundingMsg = null;
		mPlayUrl = null;
		if (voicePlayListener != null) {
			voicePlayListener.onStop();
		}
	}

	/**
	 * Stops any active or pending playback. Leaves mPlayUrl set; onSensorChanged reuses it to
	 * restart the same source.
	 */
	private void tryStopVoice() {
		if (null != mediaPlayer) {
			mediaPlayer.reset();
		}
		soundingMsg = null;
	}

	/**
	 * After this, init must run again before any playback, because the player and services are
	 * null. stopVoice runs first while the player still exists.
	 */
	public void destroy() {
		stopVoice();
		mInited = false;
		mAudioManager = null;
		mSensorManager = null;
		mProximiny = null;
		if (timer != null)
			timer.cancel();
		voicePlayListener = null;
		try {
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayer = null;
		}
	}

	/**
	 * Pair each call with onPause so that the listener is not left registered.
	 */
	public void onResume() {
		if (null != mSensorManager) {
			mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void onPause() {
		// Playback stops before unregistering, so leaving the screen never leaves a clip playing.
		stopVoice();
		if (null != mSensorManager) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Distance reported by the proximity sensor; binary sensors report their maximum range for
		// "far" and a smaller value for "near".
		float f_proximiny = event.values[0];
		if (null == mediaPlayer)
			return;
		try {
			if (mediaPlayer.isPlaying()) {
				// Exact equality with the maximum range counts as far; any other value counts as
				// near.
				if (f_proximiny == mProximiny.getMaximumRange()) {
					if (!mAudioModeNormal) {
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
						mAudioManager.setSpeakerphoneOn(true);
						mAudioModeNormal = true;
					}
				} else {
					// device held close to the ear: switch to earpiece and restart playback
					if (mAudioModeNormal) {
						mAudioModeNormal = false;
						
						// MODE_IN_COMMUNICATION is used from API 21; older versions use
						// MODE_IN_CALL.
						if (Build.VERSION.SDK_INT >= 21) {
							mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						} else {
							mAudioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						
						mAudioManager.setSpeakerphoneOn(false);

						// tryStopVoice clears soundingMsg, so it is saved and restored to keep
						// checkSoundMsg matching the playing row. The clip restarts from its
						// beginning through the earpiece.
						Chat current = soundingMsg;
						tryStopVoice();
						soundingMsg = current;
						mediaPlayer.reset();
						// Relies on mPlayUrl, which tryStopVoice leaves set. onStart is not fired
						// again for this restart.
						mediaPlayer.setDataSource(mPlayUrl);
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						mediaPlayer.prepareAsync();
						mAudioModeNormal = false;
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
	
	
	/**
	 * "pause" requests transient audio focus and "play" abandons it; any other string does
	 * nothing.
	 */
	private void operBackgroundMusic(String command) {
		if (MUSICSERVICECOMMAND_PAUSE.equals(command)) {
			muteAudioFocus(true);
		} else if (MUSICSERVICECOMMAND_PLAY.equals(command)) {
			muteAudioFocus(false);
		}
	}
	
	/**
	 * true requests transient focus on the music stream with no focus listener, false abandons
	 * focus. The result is whether the system reported AUDIOFOCUS_REQUEST_GRANTED.
	 */
	public boolean muteAudioFocus(boolean bMute)
	{
	    boolean bool = false;
	    AudioManager am = (AudioManager)MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	    if (bMute)
	    {
	        int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	        bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	    }
	    else
	    {
	        int result = am.abandonAudioFocus(null);
	        bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	    }
	    Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
	    return bool;
	}

	/**
	 * Sets the listener that the two-argument startVoice and the pause and resume calls notify.
	 */
	public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
		this.voicePlayListener = voicePlayListener;
	}

}
