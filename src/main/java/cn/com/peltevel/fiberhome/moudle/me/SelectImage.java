/*
 * Lets the user pick images for feedback, keeping the picked paths in the static
 * FeedbackActivity.imagePathList, which this screen shares with FeedbackActivity. The grid lists
 * device images from ImageProvider, and the Next label shows how many paths are in the shared
 * list. A camera result with request code 222 is resolved to a file, put at the front of the
 * shared list, saved to local storage and passed to the media scanner.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.ImageProvider;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.List;

public class SelectImage extends BaseActivity implements View.OnClickListener {
	private FeedbackAdapter adapter;
	private GridView gridView;
	private TextView next;
	protected static final Bitmap bimap = null;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_xianshang2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid and the count on each resume, so changes other screens made to the
		// shared list show up; adapter and next must already be set by initData and initView.
		adapter.notifyDataSetChanged();
		update();
	}

	@Override
	protected void initView() {
		// remove(Object) drops only the first null, so at most one null entry is cleared from the
		// shared list here.
		if (FeedbackActivity.imagePathList.contains(null)) {
			FeedbackActivity.imagePathList.remove(null);
		}
		gridView = (GridView) findViewById(R.id.gridview);
		next = (TextView) findViewById(R.id.iamge_next);
		TextView iamge_scan = (TextView) findViewById(R.id.iamge_scan);
		TextView cancel = (TextView) findViewById(R.id.exit);
		iamge_scan.setOnClickListener(this);
		TextView xiangce = (TextView) findViewById(R.id.xiangce);
		xiangce.setOnClickListener(this);
		cancel.setOnClickListener(this);
		next.setOnClickListener(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iamge_scan:
			// Preview and Next both refuse to leave with an empty selection and show a toast
			// instead.
			if (FeedbackActivity.imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("position", 0);
			bundle.putBoolean("showPoint", false);
			IntentUtil.goToActivity(context, PhotoActivity4.class, bundle);
			break;
		case R.id.iamge_next:

			if (FeedbackActivity.imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
				return;
			}
			Bundle bundle2 = new Bundle();
			IntentUtil.goToActivity(context, FeedbackActivity.class, bundle2);
			break;
		case R.id.exit:
			Bundle bundle3 = new Bundle();
			bundle3.putBoolean("success", false);
			// The shared list is emptied before returning, so FeedbackActivity gets success=false
			// and no picked images.
			FeedbackActivity.imagePathList.clear();
			IntentUtil.goToActivity(context, FeedbackActivity.class, bundle3);
			break;

		default:
			break;
		}

	}

	public void fileScan(String path) {
		// The newest path goes to index 0, then the whole list is serialized under the key
		// feedback; the scan callback does nothing.
		FeedbackActivity.imagePathList.add(0, path);

		SerializableUtil.SerializableToLocal("feedback", this,
				FeedbackActivity.imagePathList);
		File file = new File(path);
		MediaScannerConnection.scanFile(this, new String[] { file.toString() },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 222) {
			// The file name stored under the title preference is resolved against the external
			// storage root; if that file is absent nothing is added, but the preference is still
			// cleared and FeedbackActivity still opens.
			String title = PreferenceUtils.getPrefString(this, "title", null);
			File file = new File(Environment.getExternalStorageDirectory(),
					title);
			if (file.exists()) {
				fileScan(file.getAbsolutePath());
			}
			PreferenceUtils.setPrefString(context, "title", null);
			IntentUtil.goToActivity(context, FeedbackActivity.class);
		}

	}

	@Override
	protected void initData() {
		ImageProvider provider = new ImageProvider(context);
		List<Image> list = (List<Image>) provider.getList();
		// A null is put at index 0 of the provider's list before it reaches FeedbackAdapter, so
		// real images start at index 1.
		list.add(0, null);
		adapter = new FeedbackAdapter(this, list);
		gridView.setAdapter(adapter);

	}
	
	public void update(){
		// Example: with three paths the label reads 下一步(3); with none it is just 下一步.
		next.setText("下一步"+(FeedbackActivity.imagePathList.size() == 0 ? "" : "(" + FeedbackActivity.imagePathList.size() + ")"));
	}
}
