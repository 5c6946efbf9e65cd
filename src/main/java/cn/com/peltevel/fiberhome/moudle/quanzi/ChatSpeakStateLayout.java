/*
 * Records a voice clip while the user holds the speak button. The host passes each touch on the
 * button to dealTouchEvent: a down starts a MediaRecorder writing an AMR file, moves switch the
 * cancel hint, and up or cancel ends the recording. A ticker reposted every 200 ms shows the
 * elapsed seconds and stops the recording at the one-minute cap. The recorder field is non-null
 * only while recording. finishRecord deletes the file on cancel, on a failed stop or on a clip
 * under a second; otherwise it hands the rounded length and the path to the host context when that
 * context is a ViewCallback.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.util.SoundMeter;

import java.io.File;

/**
 * Hold-to-talk: records while the speak button is held and shows how it goes. Sliding above the
 * button cancels; releasing sends, by telling the screen (a ViewCallback) the length in seconds
 * and the file (LAY_CHAT_VOICE_RECORD_COMPLETE). Under a second is too short; a minute is the most.
 */
public class ChatSpeakStateLayout extends LinearLayout {

	/**
	 * Clips shorter than this are dropped as too short.
	 */
	private static final int MIN_MS = 1000;
	private static final int MAX_MS = 60 * 1000;

	private final TextView txTime;
	private final TextView txHint;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private boolean cancel;

	public ChatSpeakStateLayout(Context context) {
		this(context, null);
	}

	public ChatSpeakStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xaa000000);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		txTime = new TextView(context);
		txTime.setTextColor(Color.WHITE);
		txTime.setTextSize(28);
		txTime.setGravity(Gravity.CENTER);
		txHint = new TextView(context);
		txHint.setTextColor(Color.WHITE);
		txHint.setGravity(Gravity.CENTER);
		addView(txTime);
		addView(txHint);
	}

	/**
	 * Stops itself once the recorder is gone, so a tick left queued after finishRecord does
	 * nothing.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			long ms = SystemClock.elapsedRealtime() - startTime;
			// Whole seconds only, so 1999 ms still shows 1.
			txTime.setText(ms / 1000 + "\"");
			if (ms >= MAX_MS) {
				finishRecord();
			} else {
				// Every 200 ms keeps the shown second at most that far behind.
				postDelayed(this, 200);
			}
		}
	};

	/**
	 * @param btnTop  the speak button's top in window coordinates; above it the recording is cancelled
	 * @param groupId the chat the clip belongs to (part of the file name)
	 */
	public void dealTouchEvent(MotionEvent event, int btnTop, long groupId) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord(groupId);
				break;
			case MotionEvent.ACTION_MOVE:
				if (recorder != null) {
					// rawY is in screen coordinates, so btnTop must be in the same frame; a finger
					// above the button's top shows the red cancel hint.
					showCancel(event.getRawY() < btnTop);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (recorder != null) {
					// The cancel decision is taken from where the finger is lifted, not from
					// earlier moves.
					cancel = event.getRawY() < btnTop;
					finishRecord();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture always discards the clip; with no recorder, finishRecord
				// only hides the layout.
				cancel = true;
				finishRecord();
				break;
			default:
				break;
		}
	}

	private void startRecord(long groupId) {
		// Naming the file with the chat id and the current time keeps clips from different presses
		// apart.
		file = new File(SoundMeter.getChatVoiceSavePath(), groupId + "_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On any setup failure the recorder is released and cleared, so the move and up events
			// that follow are ignored.
			recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		// The clock starts only after start() succeeds, so setup time is not counted in the clip
		// length.
		startTime = SystemClock.elapsedRealtime();
		cancel = false;
		showCancel(false);
		txTime.setText("0\"");
		setVisibility(VISIBLE);
		post(ticker);
	}

	private void showCancel(boolean cancel) {
		txHint.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
		txHint.setBackgroundColor(cancel ? 0xffd33a31 : Color.TRANSPARENT);
	}

	private void finishRecord() {
		// Removing the ticker first keeps it from calling finishRecord a second time.
		removeCallbacks(ticker);
		setVisibility(GONE);
		if (recorder == null) {
			return;
		}
		long ms = SystemClock.elapsedRealtime() - startTime;
		boolean ok = true;
		try {
			// stop() throws when almost no audio was captured; that case is treated like a clip
			// that is too short.
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		// A cancel deletes the file without a toast; a failed stop or a clip under a second
		// deletes it and shows the too-short toast.
		if (cancel || !ok || ms < MIN_MS) {
			file.delete();
			if (!cancel) {
				Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (getContext() instanceof ViewCallback) {
			// Adding 500 rounds to the nearest second, capped at 60: 1400 ms gives 1900 / 1000 =
			// 1, 1600 ms gives 2, and 60200 ms gives min(60000, 60700) / 1000 = 60.
			int seconds = (int) Math.min(MAX_MS, ms + 500) / 1000;
			((ViewCallback) getContext()).onViewCallback(ViewCallback.LAY_CHAT_VOICE_RECORD_COMPLETE, seconds, file.getAbsolutePath());
		}
	}
}
