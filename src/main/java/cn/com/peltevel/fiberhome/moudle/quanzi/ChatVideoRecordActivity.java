/*
 * Records a short chat video by sending ACTION_VIDEO_CAPTURE to a camera app, asking it to write
 * into a file in the chat video folder and to stop after ten seconds. The activity has no layout
 * of its own: it starts the capture in onCreate, keeps the target file across recreation through
 * the saved state, and in onActivityResult returns "video_path" only when the capture succeeded
 * and the file is not empty, then finishes. getChatVideoSavePath is also the folder that
 * isDownloadedVideo checks.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.com.peltevel.fiberhome.util.SDCardUtils;

import java.io.File;

/**
 * Records a short chat video with the camera app (at most 10 s) into the chat video folder and
 * hands its path back as "video_path".
 */
public class ChatVideoRecordActivity extends Activity {

	private static final int REQUEST_CODE_RECORD = 1;
	private static final int MAX_SECONDS = 10;

	private File videoFile;

	/**
	 * The caller receives the path in the "video_path" extra of onActivityResult under its own
	 * requestCode.
	 */
	public static void intoVideoForResult(Activity activity, long groupId, int requestCode) {
		Intent intent = new Intent(activity, ChatVideoRecordActivity.class);
		intent.putExtra("groupId", groupId);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Where chat videos are kept, recorded and downloaded ones alike. */
	public static File getChatVideoSavePath() {
		File dir = new File(SDCardUtils.getSDCardPath() + "youqu/video/");
		// The folder is created on every call; the result of mkdirs is not checked.
		dir.mkdirs();
		return dir;
	}

	public static boolean isDownloadedVideo(String name) {
		// A name counts as downloaded when a file of that name exists in the video folder.
		return name != null && new File(getChatVideoSavePath(), name).exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The long extra is read first, with the int extra as its default, so a caller that put
		// the id as an int still gets it; with neither extra the id is 0.
		long groupId = getIntent().getLongExtra("groupId", getIntent().getIntExtra("groupId", 0));
		// After recreation while the camera app is open, only the target file is restored and no
		// second capture is started; the pending result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			videoFile = (File) savedInstanceState.getSerializable("videoFile");
			return;
		}
		videoFile = new File(getChatVideoSavePath(), groupId + "_" + System.currentTimeMillis() + ".mp4");
		Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		record.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
		record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		// Quality 0 asks the camera app for low quality, which keeps the file small.
		record.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// With no app to handle the capture, the activity shows a toast and finishes without
		// setting a result.
		if (record.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		startActivityForResult(record, REQUEST_CODE_RECORD);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("videoFile", videoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Some camera apps report RESULT_OK without writing the file, so an empty file is treated
		// as a failure; in that case the activity finishes with the default cancelled result.
		if (requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK && videoFile.length() > 0) {
			setResult(RESULT_OK, new Intent().putExtra("video_path", videoFile.getAbsolutePath()));
		}
		finish();
	}
}
