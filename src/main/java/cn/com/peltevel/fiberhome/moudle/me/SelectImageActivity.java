/*
 * Image picker screen that branches on an int type passed as an intent extra: the same grid of
 * local images feeds a crop flow, decodes a QR code, or hands a path to an emotion editor.
 * LocalMediaLoader fills a folder popup and the grid, and choosing a folder swaps the grid's data
 * and title. Images sent for cropping go to PhotoActionHelper with request code 2028 and one
 * output file, chosen.jpg in the external cache dir. onActivityResult routes the crop result to a
 * destination chosen by type and then finishes. The type is read once in initView and is used by
 * the tap, result and callback handlers.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionSelectActivity;
import cn.com.peltevel.fiberhome.moudle.me.cutimage.PhotoActionHelper;
import cn.com.peltevel.fiberhome.moudle.me.photo.FolderWindow;
import cn.com.peltevel.fiberhome.moudle.me.photo.ImageFolderAdapter;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMediaFolder;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMediaLoader;
import cn.com.peltevel.fiberhome.moudle.signin.MySigninRankActivity;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.SDCardUtils;

import java.io.File;
import java.util.List;

public class SelectImageActivity extends BaseActivity {

	/**
	 * Values for the type extra; initView reads it with -1 as the default, and a grid tap while it
	 * is -1 is ignored.
	 */
	public static final int TYPE_SELECT_IMAGE = 1;
	public static final int TYPE_SCAN_QR = 2;
	public static final int TYPE_SELECT_EMOTION = 3;
	public static final int TYPE_SELECT_ARTICLE_COVER = 4;
	public static final int TYPE_FROM_SIGN = 5;
	public static final int TYPE_GROUP_ICON = 6;
	public static final int TYPE_GROUP_ICON_EDIT = 7;

	private View view_titleview, view_text;
	private TextView tx_title;
	private ImageView img_relation;
	private GridView gridView;
	private ImageGridAdapter3 adapter;
	private FolderWindow folderWindow;
	/**
	 * Index into the loaded folder list; 0 is the first folder and the only one shown with the
	 * camera flag set.
	 */
	private int mCurrentFolderPos = 0;
	private int type;
	private int localMediaLoaderType;
	private String mCaptureEmotionPath;
	private String mOutputPath;

	/**
	 * Both launchers only put the type extra; any value other than the TYPE_ constants and -1
	 * falls through to the emotion branch on tap.
	 */
	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, SelectImageActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context, int type,
			int requestCode) {
		Intent intent = new Intent(context, SelectImageActivity.class);
		intent.putExtra("type", type);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int setContentViewResId() {

		return R.layout.activity_selectimage;
	}

	@Override
	protected void initView() {
		type = getIntent().getIntExtra("type", -1);
		// Loader mode defaults to 1 and is switched to 3 only for TYPE_SELECT_EMOTION below.
		localMediaLoaderType = 1;
		findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		view_titleview = findViewById(R.id.view_titleview);
		view_text = findViewById(R.id.view_text);
		img_relation = (ImageView) findViewById(R.id.img_relation);
		img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
		gridView = (GridView) findViewById(R.id.gridview);
		tx_title = (TextView) findViewById(R.id.tx_title);
		folderWindow = new FolderWindow(this);
		folderWindow
				.setMyDismissListener(new FolderWindow.MyDismissListener() {
					@Override
					public void isDismiss(boolean isDismiss) {
						if (isDismiss) {
							img_relation
									.setBackgroundResource(R.drawable.ic_arroe_white_down);
						} else {
							img_relation
									.setBackgroundResource(R.drawable.ic_arroe_white_up);
						}
					}
				});

		view_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (folderWindow.isShowing()) {
					folderWindow.dismiss();

				} else {
					// The popup toggles: a tap while it is shown dismisses it, otherwise it drops
					// under the title bar with a 33dp x-offset converted to pixels. The dismiss
					// listener swaps the arrow icon to match.
					folderWindow.showAsDropDown(view_titleview,
							DensityUtils.dip2px(SelectImageActivity.this, 33),
							0);

				}
			}
		});
		adapter = new ImageGridAdapter3(this);
		if (type == TYPE_SCAN_QR) {
			adapter.setDisablePhoto(true);
		}

		if (type == TYPE_SELECT_EMOTION) {
			adapter.setCameraCaptureListener(new ImageGridAdapter3.OnCameraCaptureViewClicked() {
				@Override
				public void onCaptureImageClicked(Activity context) {
					// In emotion mode the camera cell gets a fresh unique file name before the
					// camera opens; request-22 handling later reads Constant.path plus this name.
					mCaptureEmotionPath = SDCardUtils.getUniqueCaptureImageName();
					openCamera();
				}
			});
		}

		gridView.setAdapter(adapter);

		if (type == TYPE_SELECT_EMOTION) {
			localMediaLoaderType = 3;
		} else if (type == TYPE_SCAN_QR) {
			localMediaLoaderType = 1;
		}

		LocalMediaLoader lc = new LocalMediaLoader(this, localMediaLoaderType);
		lc.loadAllImage(new LocalMediaLoader.LocalMediaLoadListener() {
			@Override
			public void loadComplete(List<LocalMediaFolder> folders) {
				folderWindow.bindFolder(folders);
				// On load the grid shows the folder at mCurrentFolderPos, initially 0, with the
				// camera flag true only at position 0; this assumes the loader returns at least
				// one folder.
				adapter.setData(mCurrentFolderPos == 0, folders
						.get(mCurrentFolderPos).getImages());
			}
		});

		folderWindow.setOnItemClickListener(new ImageFolderAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position, String name, List<LocalMedia> folders) {
						folderWindow.dismiss();
						// The folder named 所有图片 is titled 相册 instead; every other folder shows its
						// own name.
						if (name.equals("所有图片")) {
							tx_title.setText("相册");
						} else {
							tx_title.setText(name);
						}
						boolean isCamera = position == 0;
						adapter.setData(isCamera, folders);
						mCurrentFolderPos = position;
						gridView.smoothScrollToPosition(0);
					}
				});
		
		// Every crop request writes to this one path, so each crop overwrites the previous
		// chosen.jpg.
		mOutputPath = new File(getExternalCacheDir(), "chosen.jpg").getPath();
	}

	@Override
	protected void initData() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Tap dispatch by type, with pos indexing adapter.getList(): plain, sign and
				// group-icon types crop with no fixed aspect, article cover crops at 3:2, QR mode
				// decodes the tapped file, and any other type except -1 opens the emotion editor.
				if (type == -1) {
					return;
				} else if (type == TYPE_SELECT_IMAGE || type == TYPE_FROM_SIGN
						|| type == TYPE_GROUP_ICON
						|| type == TYPE_GROUP_ICON_EDIT) {
					PhotoActionHelper.clipImage(SelectImageActivity.this)
							.input(adapter.getList().get(pos).path)
							.output(mOutputPath).requestCode(2028)
							.start();
					return;
				} else if (type == TYPE_SCAN_QR) {
					String result = QRUtils.parseQRcode(adapter.getList()
							.get(pos).path);
					// A null or empty decode result means no QR code was read; on success the
					// result goes to CaptureResult and this screen closes.
					if (TextUtils.isEmpty(result)) {
						showToast("图片格式有误");
					} else {
						CaptureResult.handleResult(SelectImageActivity.this,
								result);
						SelectImageActivity.this.onBackPressed();
					}
					return;
				} else if (type == TYPE_SELECT_ARTICLE_COVER) {
					PhotoActionHelper.clipImage(SelectImageActivity.this).input(adapter.getList().get(pos).path)
							.output(mOutputPath).aspectX(3).aspectY(2).requestCode(2028).start();
					return;
				} else {
					// 表情
					Bundle bundle = new Bundle();
					bundle.putString("path", adapter.getList().get(pos).path);
					IntentUtil.goToActivity(SelectImageActivity.this,
							EmotionSelectActivity.class, bundle);
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 22: the shot is read from the file it was saved to, whether or not the camera
		// also returned data. Emotion mode reads the captured name; other modes read the fixed
		// xiaoma2.jpg at the storage root. A missing file ends handling.
		if (requestCode == 22) {
			if (data != null) {
				if (data.hasExtra("data")) {
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				}
			}
			final File temp;
			if (type == TYPE_SELECT_EMOTION) {
				temp = new File(Constant.path + mCaptureEmotionPath);
			} else {
				temp = new File(Environment.getExternalStorageDirectory()
						+ "/xiaoma2.jpg");
			}
			if (!temp.exists()) {
				return;
			}

			if (type == TYPE_SELECT_EMOTION) {
				Bundle bundle = new Bundle();
				bundle.putString("path", temp.getAbsolutePath());
				IntentUtil.goToActivity(SelectImageActivity.this, EmotionSelectActivity.class, bundle);
			} else if (type == TYPE_SELECT_ARTICLE_COVER) {
				PhotoActionHelper.clipImage(SelectImageActivity.this).input(temp.getAbsolutePath())
						.output(mOutputPath).aspectX(3).aspectY(2).requestCode(2028).start();
			} else {
				PhotoActionHelper.clipImage(SelectImageActivity.this).input(temp.getAbsolutePath())
						.output(mOutputPath).requestCode(2028).start();
			}
		}

		// Crop results come back under 2028, the code every crop here uses, or 2029; with a null
		// output path nothing is delivered and the screen stays open.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 2029 || requestCode == 2028) {
				String outputPath = PhotoActionHelper.getOutputPath(data);
				String inputPath = PhotoActionHelper.getInputPath(data);
				// picType is the suffix of the original input path, not of the cropped output.
				String picType = PhotoActionHelper.getPicSuffix(inputPath);
				if (outputPath != null) {
					Bundle bundle = new Bundle();
					bundle.putString("picType", picType);
					bundle.putString("picPath", outputPath);
					// Article cover and group icon return to the caller through setResult, the
					// group icon with picPath only; sign, group-icon edit and all remaining types
					// start a destination activity instead. finish runs in every branch.
					if (type == TYPE_SELECT_ARTICLE_COVER) {
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
					} else if (type == TYPE_FROM_SIGN) {
						Intent intent = new Intent(context,
								MySigninRankActivity.class);
						intent.putExtras(bundle);
						// CLEAR_TOP removes activities stacked above an existing
						// MySigninRankActivity in the task, this one included.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (type == TYPE_GROUP_ICON) {
						Intent intent = new Intent();
						intent.putExtra("picPath", outputPath);
						setResult(RESULT_OK, intent);
					} else if (type == TYPE_GROUP_ICON_EDIT) {
						Intent intent = new Intent(context,
								GroupInfoActivity.class);
						intent.putExtra("picPath", outputPath);
						intent.putExtra("type", 7);
						// SINGLE_TOP with CLEAR_TOP lets an existing GroupInfoActivity on top
						// after clearing take the intent through onNewIntent; the extra type 7
						// equals TYPE_GROUP_ICON_EDIT.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						IntentUtil.goToActivity(context,
								PersonalInfoActivity.class, bundle);
					}
					finish();
				}
			}
		}
	}

	@Override
	public void onViewCallback(int action, Object... args) {
		switch (action) {
		case ACTION_QUERY_IMAGE:
			String photoPath = (String) args[0];
			File temp = new File(photoPath);
			if (temp.exists()) {
				if (type == TYPE_SELECT_EMOTION) {
					Bundle bundle = new Bundle();
					bundle.putString("path", temp.getAbsolutePath());
					IntentUtil.goToActivity(this, EmotionSelectActivity.class, bundle);
				} else if (type == TYPE_SELECT_ARTICLE_COVER) {
					PhotoActionHelper.clipImage(SelectImageActivity.this).input(temp.getAbsolutePath())
							.output(mOutputPath).aspectX(3).aspectY(2).requestCode(2028).start();
				} else {
					PhotoActionHelper.clipImage(this).input(temp.getAbsolutePath())
							.output(mOutputPath).requestCode(2028).start();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
