/*
 * Lets the user pick a feedback category, write up to 200 characters and attach up to three
 * photos, then sends them as one request. initView restores a draft that onBackPressed saved: text
 * and category in preferences, photos in a serialized list. It also builds two lists: categories
 * fetched by getFeedbackType, and a photo grid whose list ends in a null entry that draws the add
 * tile. Submitting runs a chain in which uploadImg scales one photo and the OSS callbacks post to
 * the handler, which either starts the next photo or calls uploadData with the collected object
 * names. The fields position, stop, content and imageList carry that chain's state between steps.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.FEEDBACK_COMMIT;
import cn.com.peltevel.fiberhome.http.request.GET_FEEDBACK_TYPE;
import cn.com.peltevel.fiberhome.http.response.GetFeedbackType;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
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
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity{

	private ListView listview;

	private GridView mGridView;
	
	private DataAdapter dataAdapter;


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean stop;
	// 声明请求
	private RequestCall call;
	/**
	 * True only while the text is nonblank and at most 200 characters; together with selectId !=
	 * -1 it decides whether the submit button is enabled.
	 */
	private boolean hasData;

	@Override
	protected int setContentViewResId() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		titleView.setBackgroundColor(Color.WHITE);
		titleView.getTitleView().setTextColor(0xff333333);
		titleView.setLeftDrawableMenu(this, R.drawable.arrow_back, 9, 17,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedbackActivity.this.onBackPressed();
					}
				});
		titleView.setDivider(true);
		titleView.addRightText(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		}, "提交");
		// Submit stays disabled until both a category and valid text exist; the draft restore
		// below may turn it back on.
		setButtonEnabled(false);
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(dataAdapter = new DataAdapter(this));
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									final int position, long id) {
				// The category id is stored before the selection check, so tapping the already
				// selected row still re-evaluates the button.
				selectId = dataAdapter.getList().get(position).id;
				if (hasData){
					setButtonEnabled(true);
				}else {
					setButtonEnabled(false);
				}
				GetFeedbackType.Activity feedbackType = dataAdapter.getItem(position);
				// Clears every other row's flag so only one category shows as selected; tapping
				// the selected row skips the redraw.
				if(!feedbackType.isSelected){
					List<GetFeedbackType.Activity> list = dataAdapter.getList();
					for (GetFeedbackType.Activity temp : list){
						temp.isSelected = false;
					}
					feedbackType.isSelected = true;
					dataAdapter.notifyDataSetChanged();
				}
			}
		});

		mGridView = (GridView) findViewById(R.id.gridview);
		editText = (EditText) findViewById(R.id.edit);
		tv_img_count = (TextView) findViewById(R.id.tv_img_count);
		tv = (TextView) findViewById(R.id.tv);

		// A restored draft over 200 characters shows its counter in red and leaves hasData false,
		// so submit stays disabled.
		if (!TextUtils.isEmpty(PreferenceUtils.getPrefString(this,"feedback_text",null))){
			editText.setText(PreferenceUtils.getPrefString(this,"feedback_text",null));
			editText.setSelection(PreferenceUtils.getPrefString(this,"feedback_text",null).length());
			tv.setText(editText.length()+"/200");
			if (PreferenceUtils.getPrefString(this,"feedback_text",null).length() > 200){
				tv.setTextColor(getResources().getColor(R.color.red_));
				hasData = false;
			}else {
				hasData = true;
			}
		}
		selectId = PreferenceUtils.getPrefInt(this,"feedback_id",-1);
		if (selectId != -1 && hasData){
			setButtonEnabled(true);
		}
		// Reading the first element as LocalMedia throws if the stored list holds another type,
		// and the catch then leaves the grid without restored photos.
		List<LocalMedia> list = SerializableUtil.SerializableFromLocal("feedback", context, List.class);
		if (list != null && list.size() > 0) {
			 try {
				 LocalMedia object = list.get(0);
				 myImagePathList.addAll(list);
			 } catch (Exception e) {
				e.printStackTrace();
			} 
		}
		// The null entry becomes the add tile; with three photos no add tile is shown.
		if (myImagePathList.size() < 3) {
			myImagePathList.add(null);
		}
		setPictureCount(myImagePathList.size()); 
		mAdapter = new MyAdapter(context,myImagePathList);
		mGridView.setAdapter(mAdapter);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Recomputed on every edit: blank or over-length text clears it, and only valid
				// text plus a chosen category enables submit.
				hasData = false;
				tv.setText(edit.length()+"/200");
				if (TextUtils.isEmpty(edit.toString().trim())){
					setButtonEnabled(false);
				} else if (edit.length()>200){
					tv.setTextColor(getResources().getColor(R.color.red_));
					setButtonEnabled(false);
				} else {
					hasData = true;
					tv.setTextColor(Color.parseColor("#8e8e8e"));
					if (selectId != -1){
						setButtonEnabled(true);
					}else {
						setButtonEnabled(false);
					}
				}
			}
		});

	}

	/**
	 * Backs the photo grid and drives the upload chain; it holds at most one null, always the
	 * add-tile entry.
	 */
	public ArrayList<LocalMedia>  myImagePathList = new ArrayList<LocalMedia>();

	private MyAdapter mAdapter;

	class MyAdapter extends cn.com.peltevel.fiberhome.adapter.MyBaseAdapter<LocalMedia> {

		public MyAdapter(Context context, List<LocalMedia> list) {
			super(context, list, R.layout.layout_feedback_item);
		}

		@Override
		public void onInitView(View v, final int position) {
			final View addView = get(v, R.id.feedback_item_add);
			ImageView img_del = (ImageView) get(v, R.id.feedback_item_del);
			ImageView img_show = (ImageView) get(v, R.id.feedback_item_img);
			RelativeLayout img_show_layout = (RelativeLayout) get(v, R.id.feedback_item_imageview);

			LocalMedia localMedia = getItem(position);

			// A null item draws the add tile instead of a thumbnail.
			if (localMedia == null) {
				addView.setVisibility(View.VISIBLE);
				img_show_layout.setVisibility(View.GONE);
			} else {
				addView.setVisibility(View.GONE);
				img_show_layout.setVisibility(View.VISIBLE);
				img_show.setImageResource(R.drawable.default_banner);
				Glide.with(FeedbackActivity.this)
						.load(localMedia.path)
						.centerCrop()
						.placeholder(R.drawable.default_banner)
						.crossFade()
						.into(img_show);

			}

			img_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-adds the add tile if it was missing: three photos with no null, minus
					// one, become two photos plus null, and the counter shows 2/3.
					getList().remove(position);
					if (!getList().contains(null)) {
						getList().add(null);
					}
					notifyDataSetChanged();
					setPictureCount(myImagePathList.size());
				}
			});

			addView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker's limit is a static value set to 3 before launch, and the current
					// list, including its null entry, is passed so the picker knows what is
					// already chosen.
					PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 3;
					Intent chooseIntent = new Intent(FeedbackActivity.this, PhotoAndVideoChooseActivity.class);
					chooseIntent.putExtra("fromFeedback", true);
					chooseIntent.putExtra("myImagePathList", myImagePathList);
					startActivityForResult(chooseIntent, REQUEST_CODE_SELECT_PHOTOS);
				}
			});

		}
	}

	private EditText editText;
	private int selectId = -1;

	/**
	 * Enabled submit text uses the darker color and disabled uses the lighter one, so the color
	 * mirrors the clickable state.
	 */
	private void setButtonEnabled(boolean isEnabled){
		if (isEnabled){
			titleView.getTextRight().setEnabled(true);
			titleView.getTextRight().setTextColor(getResources().getColor(R.color.text_color_333333));
		}else {
			titleView.getTextRight().setEnabled(false);
			titleView.getTextRight().setTextColor(getResources().getColor(R.color.text_color_666666));
		}
	}

	/**
	 * Last step of a submit: sends the category, text and uploaded object names. A null result
	 * re-enables submit so the user can retry.
	 */
	public void uploadData(String content){
		FEEDBACK_COMMIT request = new FEEDBACK_COMMIT();
		request.feedbackType= selectId;
		request.content = content;
		request.imageUrl = imageList;
		String requestString = gson.toJson(request);
		LogUtil.i(context,requestString);
		call = MyHttpUtils.post(this, Servers.server_network_feedback, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null){
					setButtonEnabled(true);
				}else {
					LogUtil.i(context, result);
					ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
					if (response != null) {
						if (response.code == 0) {
							// A successful commit clears the whole saved draft before closing, so
							// the next visit starts empty.
							SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, null);
							PreferenceUtils.setPrefString(FeedbackActivity.this,"feedback_text",null);
							PreferenceUtils.setPrefInt(FeedbackActivity.this,"feedback_id",-1);
							ToastUtil.showShort(FeedbackActivity.this,"反馈成功");
							finish();
						} else {
							ToastUtil.showShort(FeedbackActivity.this, response.message);
						}
						setButtonEnabled(true);
					}
				}
			}
		});
	}

	protected void uploadImg() {
		// A cancelled loading dialog sets stop, and the next step of the upload chain consumes it
		// here. sendMsg also resets it, so a later submit can run again.
		if (stop) {
			stop = false;
		} else {
			try {  
				Log.e("feedback_debug", "position---------------------------->" + position);
				// Any exception here ends the chain by posting the text with whatever names
				// imageList holds; reaching the null add-tile entry throws here, which is how a
				// list ending in null stops.
				String path = myImagePathList.get(position).path;
				if (path == null) {
					uploadData(content);
				} else {
					File file = new File(path);
					// A missing photo file ends the chain without posting, leaving submit enabled
					// for a retry.
					if (!file.exists()) {
						dismissLoadingDialog();
						setButtonEnabled(true);
					} else {
						Log.e("feedback_debug", "path----------------------00000-------------------------------->" + path);
						Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(file.getAbsoluteFile().getAbsolutePath(),
								ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
						// The photo is scaled to half the screen size and written to a temporary
						// JPEG. onSuccess and onFailure delete that file after the upload.
						String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
						ImageUtil.saveImage_jpeg(bitmap, picurlnew);
						// get20SeqNum is called again, so the uploaded object name differs from
						// the temporary file name.
						String ossname = "feedback/" + get20SeqNum() + ".jpeg";
						UploadApp033(ossname, picurlnew);
					}
				}
			} catch (Exception e) {
				uploadData(content);
			}
		}
	}

	@Override
	protected void initData() {
		getFeedbackType();
	}

	private String content;

	/**
	 * Validates the trimmed text, then resets the chain state and starts uploading from the first
	 * grid entry.
	 */
	public void sendMsg(){
		content = editText.getText().toString().trim();
		if (MyTextUtils.isEmpty(content)){
			ToastUtil.showShort(context,"请先填写反馈内容");
			return;
		}
		if (content.length() >200){
			ToastUtil.showShort(context,"反馈内容不能超过200个字符限制");
			return;
		}
		setButtonEnabled(false);
		// Each submit starts the upload chain from the first photo, whatever a cancelled one left.
		stop = false;
		position = 0;
		imageList.clear();
		showLoadingDialog("提交中");
		// After initView the list always holds at least one entry, either a photo or the add tile,
		// so this branch runs; a lone null falls through uploadImg's catch to uploadData.
		if(myImagePathList.size() > 0){
			uploadImg();
		}else {
			uploadData(content);
		}
	}

	/**
	 * Index into myImagePathList of the photo currently being uploaded; the handler advances it
	 * after each success.
	 */
	private int position;

	@Override
	public void onCancelLoadingDialogListener() {
		// Clearing imageList drops names from a cancelled run so they are not sent with the next
		// submit.
		stop = true;
		imageList.clear();
		if(call != null){
			call.cancel();
		}
	}

	public static final int LEN = 200;
	
	public static final int MAX = 3;
	
	private List<String> imageList = new ArrayList<String>();

	/**
	 * OSS callbacks post here so the list and view updates run on the thread that created the
	 * handler, the activity's main thread. What 1 carries one uploaded object name; what 2 reports
	 * a failure.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 单张图片线上
				Bundle data = msg.getData();
				String picname = data.getString("picname");
				Log.e("feedback_debug", "picname---11111---" + picname);
				// Advancing before the size check means the next uploadImg call reads the
				// following grid entry.
				position++;
				imageList.add(picname);
				Log.e("feedback_debug", "imageList.size()------" + imageList.size());
				Log.e("feedback_debug", "myImagePathList.size()------" + myImagePathList.size());
				// With three photos and no null, three successes give 3 == 3 and the form is sent.
				// With two photos plus null, size 3, two successes give 2 ≠ 3, so uploadImg reads
				// index 2, hits the null and posts through its catch.
				if (imageList.size() == myImagePathList.size()) {
					uploadData(content);
				} else {
					uploadImg();
				}
				break; 
			case 2:// 失败
				dismissLoadingDialog();
				ToastUtil.showShort(context, "上传失败，请重试");
				setButtonEnabled(true);
				break;
			}
		}

	};

	/**
	 * 上传阿里云
	 */
	public void UploadApp033(final String picname, final String picurl) {
		Log.e("feedback_debug", "Thread11111111ID" + Thread.currentThread().getId());
		Log.e("feedback_debug", "上传到云平台的picname------------------------>" + picname);
		Log.e("feedback_debug", "圖片本身的路徑是picurl---------------------->" + picurl);
		Log.e("feedback_debug", "thread id 00000000000000000000" + Thread.currentThread().getId());
		// Uploads the temporary JPEG to the configured bucket under the given object name; both
		// completion callbacks delete the temporary file first.
		OSSAndroidUpload.upload(CommonServer.ossBucket, picname, picurl,
				new OSSProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
						Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
					}
				},
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion,
										  ServiceException serviceException) {
						if (clientExcepion != null) {
						// 本地异常如网络异常等
						clientExcepion.printStackTrace();
						}
						File file = new File(picurl);
						if (file.exists()) {
							file.delete();
						}
						// Any failure stops the chain; the user must submit again, which restarts
						// from the first photo.
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						File file = new File(picurl);
						if (file.exists()) {
							file.delete();
						}
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("picname", picname);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, saves the draft: the text, or null when empty, and the
		// photo list without its add-tile entry.
		super.onBackPressed();
		if (!TextUtils.isEmpty(editText.getText())){
			PreferenceUtils.setPrefString(FeedbackActivity.this,"feedback_text",editText.getText().toString());
		}else {
			PreferenceUtils.setPrefString(FeedbackActivity.this,"feedback_text",null);
		}
		if (myImagePathList != null && myImagePathList.size()>0){
			// Removes the single placeholder so the serialized list holds only photos; initView
			// appends a fresh null on restore.
			if (myImagePathList.contains(null)){
				myImagePathList.remove(null);
			}
			SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, myImagePathList);
		}else {
			SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, null);
		}
		// With no category chosen, the previously saved category is left as it was.
		if (selectId != -1){
			PreferenceUtils.setPrefInt(this,"feedback_id",selectId);
		}
	}

	/**
	 * Seventeen timestamp digits plus a random number from 100 to 999 give a 20-character name.
	 */
	public static String get20SeqNum() {
		return getDateTimeSeq() + (new Random().nextInt(900) + 100); // 随机产生100--999
																		// 三位数
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeSeq() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS"); // 创建日期格式类对象
		return dateFormat.format(new Date());

	}

	private static final int REQUEST_CODE_SELECT_PHOTOS = 14;
	
	public static ArrayList<String> imagePathList = new ArrayList<String>();

	/**
	 * Loads the category list into dataAdapter. If the result is null, the button is set from the
	 * restored draft state.
	 */
	public void getFeedbackType(){
		showLoadingDialog();
		GET_FEEDBACK_TYPE request = new GET_FEEDBACK_TYPE();
		String requestString = gson.toJson(request);
		call = MyHttpUtils.post(this, Servers.server_network_feedback, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null){
					// No data came back, so the button reflects only the draft: enabled when a
					// saved category and valid text both exist.
					setButtonEnabled(selectId != -1 && hasData);
				}else {
					LogUtil.i(context, result);
					GetFeedbackType response = GsonUtils.fromJson(result, GetFeedbackType.class);
					if (response != null) {
						if (response.code == 0) {
							List<GetFeedbackType.Activity> data = response.resultMap.activityList;
							dataAdapter.setList(data);
						} else {
							ToastUtil.showShort(FeedbackActivity.this, response.message);
						}
					}
				}
			}
		});
	}


	class DataAdapter extends MyBaseAdapter<GetFeedbackType.Activity> {

		public DataAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_type_item, null);
				convertView.setTag(holder);

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			}else{
				holder = (Holder) convertView.getTag();
			}

			GetFeedbackType.Activity data = list.get(position);
			holder.tv_name.setText(data.name);
			holder.tv_desc.setText(data.remark);
			// Matching selectId marks the category restored from the draft even though its row was
			// never tapped in this session.
			if (data.isSelected || data.id == selectId){
				holder.iv_icon.setBackgroundResource(R.drawable.ic_correct);
			}else {
				holder.iv_icon.setBackgroundResource(R.drawable.ic_uncorrect);
			}

			return convertView;
		}

		private class Holder {
			public TextView tv_name;
			public TextView tv_desc;
			public ImageView iv_icon;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the photo picker replaces the grid contents.
		if (requestCode == REQUEST_CODE_SELECT_PHOTOS && resultCode == Activity.RESULT_OK){
			if (data != null) {
				ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
				// An empty or missing selection keeps the current photos instead of clearing them.
				if (null == photoList || photoList.size() == 0)
					return;
				myImagePathList.clear();
				myImagePathList.addAll(photoList);
				if (myImagePathList.size() < 3) {
					myImagePathList.add(null);
				}
				mAdapter.setList(myImagePathList);
				mAdapter.notifyDataSetChanged();
				setPictureCount(myImagePathList.size()); 
			}
		}

	}
	
	private TextView tv_img_count;
	private TextView tv; 
	
	private void setPictureCount(int picCount){
		// The add-tile null is not counted: two photos plus null give size 3 and show 2/3.
		picCount = myImagePathList.contains(null)?picCount-1:picCount;
		tv_img_count.setText(Html.fromHtml("上传图片<font color = #8e8e8e>("+picCount+"/3)</font>"));
	}
	
}
