/*
 * Screen for composing a suggestion: the user picks one of two suggestion types, writes up to 1000
 * characters and attaches up to MAX photos shown in a grid. Submitting runs a chain in which
 * uploadImg scales one photo, saves it as a JPEG and uploads it to OSS; the callback posts the
 * resulting URL to the handler, which stores it and starts the next photo or sends the final
 * request. Text, photos and the chosen type are saved as a draft on back press, restored in
 * initView, and cleared after a successful submit.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.GetFeedbackType.Activity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SuggestionPublishActivity extends BaseActivity {

	private GridView mGridView;
	private ImageAdapter mAdapter;
	private TextView tv;
	/**
	 * Photos to submit, in grid order, followed by one null entry that the grid draws as the add
	 * tile while fewer than MAX photos are picked; the grid adapter and the upload chain share
	 * this list.
	 */
	public ArrayList<LocalMedia> myImagePathList = new ArrayList<LocalMedia>();
	public static final int LEN = 200;
	private EditText editText;
	/**
	 * Set when the loading dialog is cancelled; the next uploadImg call clears it and returns
	 * without uploading, which ends the chain.
	 */
	private boolean stop;
	/**
	 * Absolute URLs of uploaded photos in upload order; sent as the request's image list and
	 * compared with myImagePathList's size to detect the end of the chain.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Index in myImagePathList of the next photo for uploadImg to process; the handler advances it
	 * after each successful upload.
	 */
	private int position;
	private Button feedback_commit;
	private ListView listview;
	private DataAdapter dataAdapter;
	/**
	 * Trimmed text captured by sendMsg so that later steps of the upload chain send the same
	 * content.
	 */
	private String content;
	public static ArrayList<String> imagePathList = new ArrayList<String>();// 选中图片的路径
	public static final int MAX = 3;


	/**
	 * 跳转到SuggestionPublishActivity
	 *
	 * @param context
	 */
	public static void toActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, SuggestionPublishActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected int setContentViewResId() {
		// Portrait is requested here because this method runs before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		titleView.setTitle("发表建言");
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(dataAdapter = new DataAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The send button needs both a type and valid text, so it is enabled here only if
				// the text check has already set hasData.
				selectId = dataAdapter.getList().get(position).id;
				if (hasData) {
					feedback_commit.setEnabled(true);
					feedback_commit.setTextColor(Color.parseColor("#000000"));

				} else {
					feedback_commit.setEnabled(false);
					feedback_commit.setTextColor(Color.parseColor("#8e8e8e"));
				}
				Activity feedbackType = dataAdapter.getItem(position);
				// Tapping the already selected type changes nothing; otherwise every flag is
				// cleared first so only one type stays marked.
				if (feedbackType.isSelected) {
				} else {
					List<Activity> list = dataAdapter.getList();
					for (Activity temp : list) {
						temp.isSelected = false;
					}
					feedbackType.isSelected = true;
					dataAdapter.notifyDataSetChanged();
				}

			}
		});

		mGridView = (GridView) findViewById(R.id.gridview);
		editText = (EditText) findViewById(R.id.edit);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent view from taking the touch, so a long text can scroll inside
				// the EditText; returning false keeps normal editing.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		tv = (TextView) findViewById(R.id.tv);

		// Restores saved draft text; hasData follows the same 1000-character limit as the text
		// watcher, so an over-long draft keeps the button disabled.
		if (!TextUtils.isEmpty(PreferenceUtils.getPrefString(this, "suggestion_text", null))) {
			editText.setText(PreferenceUtils.getPrefString(this, "suggestion_text", null));
			editText.setSelection(PreferenceUtils.getPrefString(this, "suggestion_text", null).length());
			tv.setText(editText.length() + "/1000");
			if (PreferenceUtils.getPrefString(this, "suggestion_text", null).length() > 1000) {
				tv.setTextColor(getResources().getColor(R.color.red_));
				hasData = false;

			} else {
				hasData = true;
			}

		}
		// -1 means no type has been chosen yet.
		selectId = PreferenceUtils.getPrefInt(this, "suggestion_id", -1);

		feedback_commit = titleView.createTextMenu(this, R.string.confirm2, 10, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMsg(view);
			}
		});
		titleView.addRightMenu(feedback_commit);

		if (selectId != -1 && hasData) {
			feedback_commit.setEnabled(true);
			feedback_commit.setTextColor(Color.parseColor("#000000"));

		} else {
			feedback_commit.setEnabled(false);
			feedback_commit.setTextColor(Color.parseColor("#8e8e8e"));
		}

		// 本地数据类
		List<LocalMedia> list = (List<LocalMedia>) SerializableUtil.SerializableFromLocal("suggestion",
				SuggestionPublishActivity.this.context, List.class);
		if (list != null && list.size() > 0) {
			try {
				// Assigning the first element forces a cast, so a stored list of another type
				// throws here and is skipped before addAll.
				LocalMedia path = list.get(0);
				myImagePathList.addAll(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With fewer than MAX photos, the trailing null adds the add tile; with exactly MAX photos
		// there is no add tile.
		if (myImagePathList.size() < MAX) {
			myImagePathList.add(null);
		}
		tv.setText(editText.length() + "/1000");

		mAdapter = new ImageAdapter(context, myImagePathList);
		mGridView.setAdapter(mAdapter);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// hasData is reset first and set again only in the valid branch: with a type
				// chosen, 500 characters enables the button, while 1001 characters, or only
				// spaces, disables it.
				hasData = false;
				tv.setText(edit.length() + "/1000");
				if (TextUtils.isEmpty(edit.toString().trim())) {
					feedback_commit.setEnabled(false);
					feedback_commit.setTextColor(Color.parseColor("#8e8e8e"));
				} else if (edit.length() > 1000) {
					tv.setTextColor(getResources().getColor(R.color.red_));
					feedback_commit.setEnabled(false);
					feedback_commit.setTextColor(Color.parseColor("#8e8e8e"));

				} else {
					hasData = true;
					tv.setTextColor(Color.parseColor("#8e8e8e"));
					if (selectId != -1) {
						feedback_commit.setEnabled(true);
						feedback_commit.setTextColor(Color.parseColor("#000000"));
					} else {
						feedback_commit.setEnabled(false);
						feedback_commit.setTextColor(Color.parseColor("#8e8e8e"));
					}

				}

			}
		});
	}

	// 发送反馈内容
	public void publishRequest(String content) {
		RequestPublishSuggestion publishSuggestion = new RequestPublishSuggestion();
		// selectId is already checked before a submit can start, because the button is disabled
		// while it is -1.
		publishSuggestion.adviceType = selectId;
		publishSuggestion.content = content;
		publishSuggestion.imageUrl = imageList;
		publishSuggestion.userId = MyApplication.getApplication().getUserId_2();
		showLoadingDialog();
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
		yqNetWork.postRequest(publishSuggestion, new YQNetCallBack() {
			@Override
			public void onSuccess(BaseResponse result) {
				super.onSuccess(result);
				EventBus.getDefault().post(new Event.SuggestionAddEvent());
				ToastUtil.showSuccess(SuggestionPublishActivity.this, "提交成功");
				// Clears the stored draft photos, text and type so the next visit starts empty;
				// finishing here skips onBackPressed, so nothing is saved again.
				SerializableUtil.SerializableToLocal("suggestion", SuggestionPublishActivity.this, null);
				PreferenceUtils.setPrefString(SuggestionPublishActivity.this, "suggestion_text", null);
				PreferenceUtils.setPrefInt(SuggestionPublishActivity.this, "suggestion_id", -1);
				finish();
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
				ToastUtil.showFails(SuggestionPublishActivity.this, "提交失败");

			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
				// Runs after success or error, so the button can be used again after a failed
				// submit.
				feedback_commit.setEnabled(true);

			}

		});
	}

	private int selectId = -1;
	private boolean hasData;

	class DataAdapter extends MyBaseAdapter<Activity> {

		public DataAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_type_item, null);
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Activity data = list.get(position);
			holder.tv_name.setText(data.name);
			holder.tv_desc.setText(data.remark);
			// An item shows the check mark if it was tapped or if its id matches selectId, which
			// also covers a type restored from a saved draft.
			if (!data.isSelected && data.id != selectId) {
				holder.iv_icon.setBackgroundResource(R.drawable.ic_uncorrect);
			} else {
				holder.iv_icon.setBackgroundResource(R.drawable.ic_correct);
			}
			return convertView;
		}

		private class Holder {
			public TextView tv_name;
			public ImageView iv_icon;
			public TextView tv_desc;
		}

	}

	class ImageAdapter extends cn.com.peltevel.fiberhome.adapter.MyBaseAdapter<LocalMedia> {
		public ImageAdapter(Context context, List<LocalMedia> list) {
			super(context, list, R.layout.layout_feedback_item);
		}

		@Override
		public void onInitView(View view, final int position) {
			final View addView = get(view, R.id.feedback_item_add);
			final ImageView delView = (ImageView) get(view, R.id.feedback_item_del);
			final ImageView icon = (ImageView) get(view, R.id.feedback_item_img);
			final RelativeLayout imageview = (RelativeLayout) get(view, R.id.feedback_item_imageview);

			final LocalMedia item = getItem(position);
			// A null item is the add tile; any other item shows its photo, with a default image
			// while Glide loads.
			if (item == null) {
				addView.setVisibility(View.VISIBLE);
				imageview.setVisibility(View.GONE);
			} else {
				addView.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.default_banner);
				Glide.with(SuggestionPublishActivity.this)
						.load(item.path)
						.centerCrop()
						.placeholder(R.drawable.default_banner)
						.crossFade().into(icon);
			}
			delView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing a photo brings back the add tile if it is missing: with three
					// photos and no null, deleting one leaves two photos plus the null.
					getList().remove(position);
					if (!getList().contains(null)) {
						getList().add(null);
					}
					notifyDataSetChanged();
				}
			});

			addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the shared selection limit before opening the chooser, which gets the
					// current list, null entry included.
					PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = MAX;
					Intent i = new Intent(SuggestionPublishActivity.this, PhotoAndVideoChooseActivity.class);
					i.putExtra("fromFeedback", true);
					i.putExtra("myImagePathList", myImagePathList);
					startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
				}
			});

		}

	}

	private static final int REQUEST_CODE_SELECT_PHOTOS = 14;
	/**
	 * Created on the thread that builds the activity, so list changes, UI updates and the next
	 * upload start there whichever thread the OSS callbacks use; what 1 means one upload finished,
	 * what 2 means it failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String picname = msg.getData().getString("picname");
					position++;
					imageList.add(picname);
					// The chain ends here only when no null entry is present, e.g. three photos
					// and three URLs; with two photos plus the null, the third uploadImg call ends
					// it instead.
					if (imageList.size() == myImagePathList.size()) {
						publishRequest(content);
					} else {
						uploadImg();
					}
					break;
				case 2:
					dismissLoadingDialog();
					ToastUtil.showShort(context, "上传失败，请重试");
					feedback_commit.setEnabled(true);
					break;

				default:
					break;
			}

		}

	};

	protected void uploadImg() {
		// A pending cancel is used up here, so the chain halts after the upload that was running
		// when the dialog closed.
		if (stop) {
			stop = false;
		} else {
			try {
				// When position reaches the trailing null entry, reading path throws, and the
				// catch below sends the request with the URLs collected so far; e.g. two photos
				// are uploaded at positions 0 and 1, and position 2 leads to publishRequest.
				String path = myImagePathList.get(position).path;
				if (path == null) {
					publishRequest(content);
				} else {
					File file = new File(path);
					if (file.exists()) {
						// 按屏幕一半尺寸缩放并校正旋转
						Bitmap bmp = VolleyImageUtil.getScaledBitmapAjustRotate(file.getAbsoluteFile().getAbsolutePath(),
								ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication
										.getApplication()) / 2);
						// get20SeqNum is called again for the OSS name, so the local file and the
						// remote object usually get different sequence numbers.
						String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
						ImageUtil.saveImage_jpeg(bmp, picurlnew);
						String ossname = "suggestion" + "/" + get20SeqNum() + ".jpeg";
						uploadImg(ossname, picurlnew);
					} else {
						// A missing photo file ends the chain without sending, leaving the user
						// free to submit again.
						dismissLoadingDialog();
						feedback_commit.setEnabled(true);
					}
				}
			} catch (Exception e) {
				publishRequest(content);
			}

		}
	}

	@Override
	protected void initData() {
		getFeedbackType();
	}

	public void sendMsg(View v) {
		content = editText.getText().toString().trim();
		// The trimmed length is checked here, while the on-screen counter shows the untrimmed
		// length.
		if (MyTextUtils.isEmpty(content)) {
			ToastUtil.showShort(context, "请先填写建言内容");
		} else if (content.length() > 1000) {
			ToastUtil.showShort(context, "建言内容不能超过1000个字符限制");
		} else {
			feedback_commit.setEnabled(false);
			// Each submit starts the upload chain from the first photo, whatever a cancelled one left.
			stop = false;
			position = 0;
			imageList.clear();
			showLoadingDialog("提交中");
			if (myImagePathList.size() > 0) {
				uploadImg();
			} else {
				publishRequest(content);
			}
		}
	}

	@Override
	public void onCancelLoadingDialogListener() {
		// Clearing the URLs lets a later submit start fresh; the stop flag takes effect at the
		// next uploadImg call.
		stop = true;
		imageList.clear();// 清空图片链接集合
	}

	public void uploadImg(final String picname, final String picurl) {
		OSSAndroidUpload.upload(Servers.ossBucket, picname, picurl, new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		}, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				if (clientExcepion != null) {
					// 本地异常，如网络异常等
					clientExcepion.printStackTrace();
				}
				File file = new File(picurl);
				if (file.exists()) {
					file.delete();
				}
				// The temporary JPEG is deleted before the failure is reported, so a retry scales
				// and writes the photo again.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The scaled temporary JPEG is removed after the upload, as it is on failure.
				File file = new File(picurl);
				if (file.exists()) {
					file.delete();
				}
				Message msg = Message.obtain();
				msg.what = 1;
				Bundle bundle = new Bundle();
				// The OSS object name is turned into an absolute URL before it is stored in
				// imageList.
				bundle.putString("picname", ResServer.getAbsResUrl(picname));
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The draft is saved after the superclass handles the press, using the views that still
		// hold their values.
		super.onBackPressed();
		if (!TextUtils.isEmpty(editText.getText())) {
			PreferenceUtils.setPrefString(SuggestionPublishActivity.this, "suggestion_text", editText.getText().toString());
		} else {
			PreferenceUtils.setPrefString(SuggestionPublishActivity.this, "suggestion_text", null);
		}
		if (myImagePathList != null && myImagePathList.size() > 0) {
			// The add-tile null is removed so only real photos are stored; a list with only that
			// entry is stored as an empty list, which initView ignores.
			if (myImagePathList.contains(null)) {
				myImagePathList.remove(null);
			}
			SerializableUtil.SerializableToLocal("suggestion", SuggestionPublishActivity.this, myImagePathList);
		} else {
			SerializableUtil.SerializableToLocal("suggestion", SuggestionPublishActivity.this, null);
		}
		// With no type chosen, the stored type id is left as it was.
		if (selectId != -1) {
			PreferenceUtils.setPrefInt(SuggestionPublishActivity.this, "suggestion_id", selectId);
		}
	}

	public static String get20SeqNum() {
		// A 17-digit timestamp followed by a random number from 100 to 999, e.g. a timestamp plus
		// 457, gives a 20-character name.
		return getDateTimeSeq() + (new Random().nextInt(900) + 100);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeSeq() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return formatter.format(new Date());
	}

	public void getFeedbackType() {
		List<Activity> data = new ArrayList<Activity>();

		// The two types are built locally rather than fetched; their ids, 1 and 2, become selectId
		// and the request's adviceType.
		Activity activity = new Activity();
		activity.id = 1;
		activity.name = "普通建议";
		data.add(activity);

		Activity activity1 = new Activity();
		activity1.id = 2;
		activity1.name = "主席建议";
		data.add(activity1);

		dataAdapter.setList(data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
			// 相册照片选择
			if (resultCode == RESULT_OK && data != null) {

				ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
				// An empty or missing result keeps the current photos instead of clearing the
				// grid.
				if (photoList == null || photoList.size() == 0) {
					return;
				}
				myImagePathList.clear();
				myImagePathList.addAll(photoList);
				// The chooser's list replaces the old one, and the add tile is appended again
				// while there is room for more photos.
				if (myImagePathList.size() < MAX) {
					myImagePathList.add(null);
				}

				mAdapter.setList(myImagePathList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
