/*
 * Resolves local file paths for images on the info detail page. getWebImg downloads a URL through
 * Glide on a background executor and reports either the cached file path or a failure through
 * LoadWebImgListener. getNormalLoadImg copies a bundled placeholder asset into Glide's photo cache
 * directory on first use and returns its path. Both static fields read the application context
 * when the class loads, so MyApplication must be set up before this class is first touched.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.FileUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

public class WebImageLoader {
	private static final String NORMAL_LOAD_IMG = "info_loading.png";
	private static final String CACHE_DIR = Glide.getPhotoCacheDir(MyApplication.getApplication().getApplicationContext()).getAbsolutePath();

	private static final Context context = MyApplication.getApplication().getApplicationContext();

	/**
	 * Falls back to the internal files directory when storage is not emulated or when
	 * getExternalFilesDir returns null.
	 */
	public static String getWritePath(Context context) {
		// Prefer the app's external files directory when external storage is emulated
		if (Environment.isExternalStorageEmulated()) {
			File externalCacheDir = context.getExternalFilesDir(null);
			if (externalCacheDir != null) {
				return externalCacheDir.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public static void getWebImg(final String url, final LoadWebImgListener loadWebImgListener) {
		BGTaskExecutors.executors().post(new AsyncRunnable<String>() {

			@Override
			public String run() {
				File file;
				String imgpath = null;
				try {
					// get() blocks this background thread until Glide has the file. An
					// interruption or a failed download leaves imgpath null, which postForeground
					// turns into onLoadFail.
					file = Glide.with(MyApplication.getApplication().getApplicationContext()).load(url).downloadOnly(0, 0).get();
					imgpath = file.getAbsolutePath();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				return imgpath;
			}

			@Override
			public void postForeground(String result) {
				if (TextUtils.isEmpty(result)) {
					loadWebImgListener.onLoadFail();
				} else {
					loadWebImgListener.onLoadSuccess(url, result);
				}
			}

		});
	}

	private static File ensurePlaceHolder(String imgName) {
		File placeHolderFile = new File(CACHE_DIR, imgName);
		// An existing file is reused as is, so the asset is copied only the first time. If the
		// copy throws, the error is logged and the same path is still returned.
		if (!placeHolderFile.exists()) {
			FileOutputStream fileOutputStream = null;
			try {
				placeHolderFile.createNewFile();
				fileOutputStream = new FileOutputStream(placeHolderFile);
				byte[] b = FileUtil.InputStreamToByte(context.getAssets().open("infodetail/"+imgName));
				fileOutputStream.write(b);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("存储出错", e.getMessage());

			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return placeHolderFile;
	}

	public interface LoadWebImgListener {
		void onLoadFail();

		void onLoadSuccess(String url, String filte);
	}

	public static  String getNormalLoadImg() {
		File file = ensurePlaceHolder(NORMAL_LOAD_IMG);
		return file.getAbsolutePath();
	}

	public static  String getCacheDir() {
		return CACHE_DIR;
	}
}
