/*
 * Shows a grid of the picture chat messages passed in the "pics" extra and offers a selection mode
 * for forwarding or saving several pictures at once. PicAdapter owns the list of selected
 * messages; forwarding and saving both read that same list, and leaving selection mode clears it.
 * Forwarding goes through RedirectHelper and drops reply pictures, and its result returns through
 * onActivityResult. Saving downloads the pictures into Constant.path, and three counters track
 * progress until checkDownloadEnd sees every picture either saved or failed.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuanziImageGridActivity extends BaseActivity {
	private TitleView mTitleView;
	private GridView mGridView;
	private RelativeLayout mBottomBtn;
	TextView redirectView;
	private boolean isSelectMode = false;
	private List<Chat> mPics;

	private boolean isCompany;
	PicAdapter mAdapter;

	@Override
	protected int setContentViewResId() {
		return R.layout.quanzi_image_grid;
	}

	@Override
	protected void initView() {
		mTitleView = (TitleView) findViewById(R.id.titleView);
		mGridView = (GridView) findViewById(R.id.gridview);
		mBottomBtn = (RelativeLayout) findViewById(R.id.bottom_btn);
		redirectView = (TextView) findViewById(R.id.redirect);
		TextView saveView = (TextView) findViewById(R.id.save);

		mTitleView.addLeftDrawableFinish(this);

		mTitleView.addRightText(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The right title text toggles selection mode, and setSelectMode relabels it to
				// match.
				setSelectMode(!isSelectMode);
			}
		}, ("选择"));
		redirectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redirectPic();
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// startDownloadPics copies each URL out of the selection before returning, so
				// clearing the selection right afterwards through setSelectMode(false) does not
				// affect downloads already started.
				if (mAdapter.getSelectedPics().size() == 0) {
					ToastUtil.showShort("请选择图片");
				} else {
					startDownloadPics();
					setSelectMode(false);
				}
			}
		});

	}

	private void redirectPic() {
		if (mAdapter.getSelectedPics().size() == 0) {
			ToastUtil.showShort("请选择图片");
		} else {
			// This is the adapter's own list, not a copy, so a later setSelectMode(false) empties
			// it.
			selectedPhoto = mAdapter.getSelectedPics();
			noReplyList = new ArrayList<>();
			boolean isHaveReply = false;
			for (Chat chat : selectedPhoto) {
				// reply pictures (content type 25) cannot be forwarded
				if (chat.contenttype == Chat.TYPE_REPLY) {
					isHaveReply = true;
				} else {
					noReplyList.add(chat);
				}
			}
			// If any reply picture was chosen, the dialog's confirm forwards only the rest, and
			// only when at least one remains; in either case it leaves selection mode.
			if (isHaveReply) {
				CommonDialog hint = new CommonDialog(context);
				hint.setContentText("选择的条目中，回复类图片不能转发。确定转发其他内容？").setComfirmText(R.string.confirm2)
						.setComfirmClick(v -> {
							if (noReplyList.size() > 0) {
								RedirectHelper.intoRedirectForResult(QuanziImageGridActivity.this,
										noReplyList, RedirectHelper.REDIRECT_REQUEST_CODE, isCompany);
							}
							setSelectMode(false);
							hint.dismiss();
						}).setCancelText(R.string.cancel).show();

			} else {
				RedirectHelper.intoRedirectForResult(QuanziImageGridActivity.this, selectedPhoto,
						RedirectHelper.REDIRECT_REQUEST_CODE, isCompany
				);
			}

		}
	}

	private List<Chat> selectedPhoto;
	private List<Chat> noReplyList;

	/**
	 * Turning the mode off also clears the selection, and notifyDataSetChanged redraws every cell
	 * so the check icons show or hide.
	 */
	private void setSelectMode(boolean b) {
		isSelectMode = b;
		if (isSelectMode) {
			mBottomBtn.setVisibility(View.VISIBLE);
			mTitleView.updateRightText("取消");
			updateRedirectText();
		} else {
			mBottomBtn.setVisibility(View.GONE);
			mTitleView.updateRightText("选择");
			mAdapter.clearSeletedState();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Selection mode ends whatever the forward result was; only RESULT_OK shows the sent
		// toast.
		if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				ToastUtil.showShort("已发送");
			}
			setSelectMode(false);
		}
	}

	@Override
	protected void initData() {
		mPics = (List<Chat>) getIntent().getSerializableExtra("pics");
		// With no "position" extra the grid scrolls to the first item.
		int currentPos = getIntent().getIntExtra("position", 0);

		isCompany = getIntent().getExtras().getBoolean("isCompany");

		mAdapter = new PicAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.smoothScrollToPosition(currentPos);
	}

	private class PicAdapter extends BaseAdapter {
		/**
		 * Selection is tracked by Chat object through contains and remove, so it matches by the
		 * equality of the Chat instances taken from mPics.
		 */
		private List<Chat> selectedPhoto = new ArrayList<>();
		private int screenWidth;

		PicAdapter() {
			screenWidth = BaseUtils.getScreenWidth(QuanziImageGridActivity.this);
		}

		@Override
		public int getCount() {
			return mPics.size();
		}

		public void clearSeletedState() {
			selectedPhoto.clear();
		}

		public List<Chat> getSelectedPics() {
			return selectedPhoto;
		}

		@Override
		public Object getItem(int position) {
			return mPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(QuanziImageGridActivity.this).inflate(R.layout.photo_select_item,
						null);
				holder.photoView = (ImageView) view.findViewById(R.id.image_item);
				holder.selected = (ImageView) view.findViewById(R.id.selected);
				view.setTag(holder);
				// Each cell is a square one third of the screen wide; a 1080-pixel screen gives
				// 360 by 360.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						screenWidth / 3, screenWidth / 3);
				holder.photoView.setLayoutParams(params);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Chat picMsg = (Chat) getItem(position);
			String url;
			// Local paths load unchanged; remote files get a thumbnail URL sized to a third of the
			// screen width.
			if (ChatActivity.isLocalUrl(picMsg.fileurl)) {
				url = picMsg.fileurl;
			} else {
				url = OSSAndroidUpload.getThumbnailResourceUrl(ResServer.getAbsResUrl(picMsg.fileurl, !isCompany),
						BaseUtils.getScreenWidth(QuanziImageGridActivity.this) / 3);
			}

			holder.photoInfo = picMsg;
			Glide.with(QuanziImageGridActivity.this)
					.load(url)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.crossFade()
					.centerCrop()
					.placeholder(R.drawable.default_zixun)
					.into(holder.photoView);

			if (isSelectMode) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			// The icon is set again on every bind because recycled views still show the previous
			// item's state.
			if (selectedPhoto.contains(getItem(position))) {
				holder.selected.setImageResource(R.drawable.ic_select_01);
			} else {
				holder.selected.setImageResource(R.drawable.ic_unselect_01);
			}

			// hasOnClickListeners exists only from ICE_CREAM_SANDWICH_MR1 on. Below that level a
			// listener is set on every bind; above it, only once per recycled view. The listener
			// reads the holder from the view's tag, so it always acts on the Chat bound most
			// recently.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					|| !view.hasOnClickListeners()) {

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder clickViewHolder = (ViewHolder) v.getTag();
						if (!isSelectMode) {
							// The position is looked up at click time from the bound Chat rather
							// than taken from the captured position.
							int pos = mPics.indexOf(clickViewHolder.photoInfo);
							Intent intent = new Intent(QuanziImageGridActivity.this,
									PhotoActivity555.class);
							intent.putExtra("position", pos);
							intent.putExtra("isCompany", isCompany);
							intent.putExtra("urls", (Serializable) mPics);
							startActivity(intent);
						} else {
							if (selectedPhoto.contains(clickViewHolder.photoInfo)) {
								selectedPhoto.remove(clickViewHolder.photoInfo);
								holder.selected.setImageResource(R.drawable.ic_unselect_01);
							} else {
								selectedPhoto.add(clickViewHolder.photoInfo);
								holder.selected.setImageResource(R.drawable.ic_select_01);
							}
							updateRedirectText();
						}
					}
				});
			}
			return view;
		}
	}

	private void updateRedirectText() {
		String redirectText = "转发";
		// For example, three selected pictures give "转发(3)".
		if (mAdapter.getSelectedPics().size() > 0) {
			redirectText += "(" + mAdapter.getSelectedPics().size() + ")";
		}
		redirectView.setText(redirectText);
	}

	/**
	 * photoInfo holds the Chat currently shown in the cell, which the click listener uses to open
	 * or toggle that picture.
	 */
	private static class ViewHolder {
		public ImageView photoView;
		public ImageView selected;
		public Chat photoInfo;
	}

	private void startDownloadPics() {
		showLoadingDialog("下载中");
		downlodNum = 0;
		finishedNum = 0;
		errorNum = 0;
		// downlodNum starts at the selection size and drops by one for each picture skipped as
		// already local. Each skip calls checkDownloadEnd, so if every picture is skipped, the
		// count reaches zero and the dialog closes.
		downlodNum = mAdapter.getSelectedPics().size();
		for (Chat c : mAdapter.getSelectedPics()) {
			final String url = c.fileurl;
			// The file name is the text after the last '/', or the whole URL when it has no '/'.
			final String fliename = url.substring(url.lastIndexOf("/") + 1, url.length());
			File file = new File(Constant.path + fliename);
			if (file.exists()) {
				ToastUtil.showShort("本地已存在此图片");
				downlodNum--;
				checkDownloadEnd();
			} else {
				if (ChatActivity.isLocalUrl(url)) {
					ToastUtil.showShort("本地已存在此图片");
					downlodNum--;
					checkDownloadEnd();
				} else {
					String downloadUrl = ResServer.getAbsResUrl(url, !isCompany);
					MyHttpUtils.downloadFile(downloadUrl, new FileCallBack(Constant.path, fliename) {
						@Override
						public void inProgress(float progress, long total, int id) {
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							errorNum++;
							ToastUtil.showShort("图片下载失败");
							checkDownloadEnd();
						}

						@Override
						public void onResponse(File response, int id) {
							// A null file is counted as a failure, so the totals can still reach
							// downlodNum.
							if (response == null) {
								errorNum++;
								checkDownloadEnd();
							} else {
								// The saved file goes to SystemUtils.scanFileAsync before it
								// counts as finished.
								SystemUtils.scanFileAsync(QuanziImageGridActivity.this, response);
								finishedNum++;
								checkDownloadEnd();
							}
						}
					});
				}
			}
		}
	}

	private int downlodNum;
	private int errorNum;
	private int finishedNum;

	private void checkDownloadEnd() {
		// Nothing happens until every picture has been counted as saved or failed. Then the dialog
		// closes, and a toast appears only if at least one was saved. For example, with two
		// downloads, one failed and one saved, the toast reports one picture saved to
		// Constant.path.
		if (errorNum + finishedNum == downlodNum) {
			dismissLoadingDialog();
			if (finishedNum == 0) {
				return;
			}
			String toastContent = "保存了" + finishedNum + "张图片到" + Constant.path;
			Toast.makeText(this, toastContent, Toast.LENGTH_LONG).show();
		}
	}

}
