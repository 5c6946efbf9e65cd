/*
 * Shows the image chat messages passed in through the intent as a grid and lets the user open one
 * full screen in PhotoActivity555, or switch to a select mode to forward or save several at once.
 * initData loads mPics and attaches PicAdapter, which draws square thumbnails three per row and
 * owns the live selection list that forwarding, saving and the forward button label all read.
 * setSelectMode shows or hides the bottom bar, flips the title text and clears that selection when
 * leaving select mode. Saving starts one download per selected image, and checkDownloadEnd closes
 * the loading dialog once finished plus failed results reach the pending count.
 */
package cn.com.peltevel.fiberhome.im.chat;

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

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuanziImageGridActivity extends BaseActivity {
    private GridView mGridView;
    /**
     * Replaced in initData by the "pics" intent extra; the adapter reads this field directly for
     * its count, items and positions.
     */
    private List<EMMessage> mPics = new ArrayList<>();
    PicAdapter mAdapter;

    private TitleView mTitleView;
    /**
     * Read by getView and by each cell's click listener; it is changed only through setSelectMode,
     * so the bottom bar, title text and checkboxes stay in step with it.
     */
    private boolean isSelectMode = false;
    TextView redirectView;
    /**
     * Not used here except to be passed unchanged to PhotoActivity555 when a cell is opened.
     */
    private boolean isCompany;

    private RelativeLayout mBottomBtn;

    @Override
    protected int setContentViewResId() {
        return R.layout.quanzi_image_grid;
    }

    /**
     * After redirectPic this refers to the adapter's own selection list rather than a copy, so
     * clearing the selection empties it as well.
     */
    private List<EMMessage> mSelectedPhotos = new ArrayList<>();
    /**
     * Rebuilt as a new list on every forward, so it keeps its ids even after the selection is
     * cleared before the forward screen returns.
     */
    private List<RedirectHelper.RedirectContentBean> mNoReplyList = new ArrayList<>();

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
            public void onClick(View view) {
                // The right title text works as a toggle; setSelectMode relabels it between 选择 and
                // 取消.
                setSelectMode(!isSelectMode);
            }
        }, "选择");

        redirectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectPic();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop in startDownloadPics reads the selection right away, so it has to run
                // before setSelectMode(false) clears that same list.
                if (mAdapter.getSelectedPics().size() == 0) {
                    ToastUtil.showShort("请选择图片");
                } else {
                    startDownloadPics();
                    setSelectMode(false);
                }
            }
        });
    }

    /**
     * Splits the selection into reply messages, which are left out, and the rest, whose message
     * ids are handed to RedirectHelper.
     */
    private void redirectPic() {
        if (mAdapter.getSelectedPics().size() == 0) {
            ToastUtil.showShort("请选择图片");
        } else {
            mSelectedPhotos = mAdapter.getSelectedPics();
            mNoReplyList = new ArrayList<>();
            boolean isHaveReply = false;
            for (EMMessage chat : mSelectedPhotos) {
                // type 25: reply messages, which cannot be forwarded
                if (EaseMsgHelper.convertMsgType2Local(chat) == 25) {
                    isHaveReply = true;
                } else {
                    mNoReplyList.add(new RedirectHelper.RedirectContentBean(chat.getMsgId()));
                }
            }
            // With reply images selected the user must confirm; the forward screen opens only if
            // something is left, so a selection made up of only reply images just leaves select
            // mode.
            if (isHaveReply) {
                final CommonDialog hint = new CommonDialog(context);
                hint.setContentText("选择的条目中，回复类图片不能转发。确定转发其他内容？")
                        .setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNoReplyList.size() > 0)
                            RedirectHelper.intoRedirectForResult(QuanziImageGridActivity.this, mNoReplyList, RedirectHelper.REDIRECT_REQUEST_CODE);
                        setSelectMode(false);
                        hint.dismiss();
                    }
                }).setCancelText(R.string.cancel).show();
            } else {
                // No reply messages were found here, so mNoReplyList holds the id of every
                // selected message; select mode is left later in onActivityResult.
                RedirectHelper.intoRedirectForResult(this, mNoReplyList, RedirectHelper.REDIRECT_REQUEST_CODE);
            }
        }
    }

    private void setSelectMode(boolean select) {
        isSelectMode = select;
        if (isSelectMode) {
            mBottomBtn.setVisibility(View.VISIBLE);
            mTitleView.updateRightText("取消");
            updateRedirectText();
        } else {
            mBottomBtn.setVisibility(View.GONE);
            mTitleView.updateRightText("选择");
            // Clears the adapter's list in place, which also empties mSelectedPhotos because both
            // refer to it.
            mAdapter.clearSeletedState();
        }
        // Redraws every visible cell so the checkbox overlay follows the new mode.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the forward screen leaves select mode, but the "sent" toast is shown
        // only for RESULT_OK.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showShort("已发送");
            }
            setSelectMode(false);
        }
    }

    @Override
    protected void initData() {
        // The adapter's getCount calls size() on this list, so the "pics" extra is expected to be
        // present.
        mPics = (List<EMMessage>) getIntent().getSerializableExtra("pics");
        int currentPos = getIntent().getIntExtra("position", 0);
        isCompany = getIntent().getExtras().getBoolean("isCompany");
        mAdapter = new PicAdapter();
        mGridView.setAdapter(mAdapter);
        // Scrolls to the cell the caller opened from, or to the top when "position" is missing.
        mGridView.smoothScrollToPosition(currentPos);
    }

    /**
     * Binds mPics to grid cells and keeps the selected messages; getSelectedPics hands out the
     * list itself, not a copy.
     */
    private class PicAdapter extends BaseAdapter {
        private List<EMMessage> selectedPhoto = new ArrayList<>();
        /**
         * Read once when the adapter is created and used as the cell size for new views.
         */
        private int screenWidth = BaseUtils.getScreenWidth(QuanziImageGridActivity.this);

        @Override
        public int getCount() {
            return mPics.size();
        }

        public void clearSeletedState() {
            selectedPhoto.clear();
        }

        public List<EMMessage> getSelectedPics() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QuanziImageGridActivity.this).inflate(R.layout.photo_select_item, null);
                holder.photoView = (ImageView) convertView.findViewById(R.id.image_item);
                holder.selected = (ImageView) convertView.findViewById(R.id.selected);
                convertView.setTag(holder);
                // square cells, three per row
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
                holder.photoView.setLayoutParams(param);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMMessage photoInfo = (EMMessage) getItem(position);

            EaseMsgHelper.ImageInfo imageInfo = getImageInfo(photoInfo);
            // The thumbnail is requested at a third of the screen width, for example 360 px on a
            // 1080 px wide screen.
            String url = OSSAndroidUpload.getThumbnailResourceUrl(EaseMsgHelper.getEMImgMsgUrl(imageInfo), BaseUtils.getScreenWidth(QuanziImageGridActivity.this) / 3);

            // Updated on every bind, because the click listener is attached once per recycled view
            // and finds the current message through this tag.
            holder.photoInfo = photoInfo;
            Glide.with(QuanziImageGridActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop().placeholder(R.drawable.default_zixun).into(holder.photoView);

            if (isSelectMode) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }
            // Matching relies on EMMessage.contains equality against the same objects held in
            // mPics.
            if (selectedPhoto.contains(getItem(position))) {
                holder.selected.setImageResource(R.drawable.ic_select_01);
            } else {
                holder.selected.setImageResource(R.drawable.ic_unselect_01);
            }

            // On API 15 and above a recycled view keeps its earlier listener, which still works
            // since it reads the message from the tag; below that a new listener is set on every
            // bind.
            if (Build.VERSION.SDK_INT >= 15 && convertView.hasOnClickListeners())
                return convertView;

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder tag = (ViewHolder) v.getTag();
                    if (!isSelectMode) {
                        // The position in mPics tells PhotoActivity555 which entry of the full
                        // list to open first.
                        int intPosition = mPics.indexOf(tag.photoInfo);
                        Intent intent = new Intent(QuanziImageGridActivity.this, PhotoActivity555.class);

                        intent.putExtra("position", intPosition);
                        intent.putExtra("isCompany", isCompany);
                        intent.putExtra("urls", (Serializable) mPics);
                        intent.putExtra("isFromFavorite", true);
                        QuanziImageGridActivity.this.startActivity(intent);
                    } else {
                        if (selectedPhoto.contains(tag.photoInfo)) {
                            selectedPhoto.remove(tag.photoInfo);
                            // The captured holder is the one stored as this view's tag, so
                            // updating its checkbox updates the cell that was tapped.
                            holder.selected.setImageResource(R.drawable.ic_unselect_01);
                        } else {
                            selectedPhoto.add(tag.photoInfo);
                            holder.selected.setImageResource(R.drawable.ic_select_01);
                        }
                        // Keeps the selection count on the forward button current after each tap.
                        updateRedirectText();
                    }
                }
            });

            return convertView;
        }

        /**
         * Type 2 is read directly as an ImageInfo; for type 25 an ImageInfo is built from the
         * reply's media only when the reply is a picture and has media; any other case gives null.
         */
        private EaseMsgHelper.ImageInfo getImageInfo(EMMessage message) {
            EaseMsgHelper.ImageInfo imageInfo = null;
            int type = EaseMsgHelper.convertMsgType2Local(message);
            if (type == 2) {
                imageInfo = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.ImageInfo.class);
            } else if (type == 25) {
                Content content = EaseMsgHelper.getCustomContent(message, Content.class);
                Content.Reply resReply = content.getResReply();
                if (resReply != null && resReply.reType == Content.Reply.REPLY_TYPE_PIC && resReply.media != null) {
                    imageInfo = new EaseMsgHelper.ImageInfo();
                    imageInfo.isOriginal = resReply.media.isOriginal;
                    imageInfo.localPath = resReply.media.localPath;
                    imageInfo.remoteUrl = resReply.media.url;
                    imageInfo.width = resReply.media.w;
                    imageInfo.height = resReply.media.h;
                }
            }
            return imageInfo;
        }

    }

    private static class ViewHolder {
        public ImageView photoView;
        public ImageView selected;
        public EMMessage photoInfo;
    }

    /**
     * For example three selected images give the label 转发(3), and none gives plain 转发.
     */
    private void updateRedirectText() {
        String redirect = "转发";
        if (mAdapter.getSelectedPics().size() > 0) {
            redirect += "(" + mAdapter.getSelectedPics().size() + ")";
        }
        redirectView.setText(redirect);
    }

    /**
     * Download bookkeeping for one save action; they are reset at its start and compared in
     * checkDownloadEnd.
     */
    private int downlodNum;
    private int finishedNum;
    private int errorNum;

    private void startDownloadPics() {
        showLoadingDialog("下载中...");
        downlodNum = 0;
        finishedNum = 0;
        errorNum = 0;
        // For example with three selected images, one of them already saved, the count drops from
        // 3 to 2 in the loop and the dialog closes once the other two downloads have reported.
        downlodNum = mAdapter.getSelectedPics().size();
        for (EMMessage selectedPhoto : mAdapter.getSelectedPics()) {
            EaseMsgHelper.ImageInfo imageInfo = getImageInfo(selectedPhoto);
            String imgUrl = imageInfo.remoteUrl;
            String name = FileUtils.getFileName(imgUrl);
            File file = new File(PhotoActivity555.IMAGE_PATH + name);
            if (file.exists()) {
                ToastUtil.showShort("本地已存在此图片");
                // Files already in the folder are taken out of the pending count instead of being
                // counted as finished, so if all exist the count reaches zero and the dialog
                // closes at once.
                downlodNum--;
                checkDownloadEnd();
            } else {
                // The stored URL is turned into a full address by ResServer before it is fetched.
                imgUrl = ResServer.getAbsResUrl(imgUrl, false);
                MyHttpUtils.downloadFile(imgUrl, new FileCallBack(PhotoActivity555.IMAGE_PATH, name) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        errorNum++;
                        ToastUtil.showShort("图片下载失败");
                        checkDownloadEnd();
                    }

                    @Override
                    public void inProgress(float v, long l, int i) {
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        if (file != null) {
                            // A saved file is handed to SystemUtils.scanFileAsync before it is
                            // counted as finished.
                            SystemUtils.scanFileAsync(QuanziImageGridActivity.this, file);
                            finishedNum++;
                            checkDownloadEnd();
                        } else {
                            errorNum++;
                            checkDownloadEnd();
                        }
                    }
                });
            }
        }
    }

    private void checkDownloadEnd() {
        // The loading dialog closes only when every pending download has reported, either as
        // finished or as failed.
        if (errorNum + finishedNum == downlodNum) {
            dismissLoadingDialog();
            // The save summary appears only if at least one image was actually downloaded.
            if (finishedNum != 0)
                ToastUtil.showShort("保存了" + finishedNum + "张图片到" + PhotoActivity555.IMAGE_PATH);
        }
    }

    /**
     * Same conversion as the adapter's method; this copy is the one startDownloadPics uses to find
     * each selected image's remote URL.
     */
    private EaseMsgHelper.ImageInfo getImageInfo(EMMessage message) {
        EaseMsgHelper.ImageInfo imageInfo = null;
        int type = EaseMsgHelper.convertMsgType2Local(message);
        if (type == 2) {
            imageInfo = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.ImageInfo.class);
        } else if (type == 25) {
            Content content = EaseMsgHelper.getCustomContent(message, Content.class);
            Content.Reply resReply = content.getResReply();
            if (resReply != null && resReply.reType == Content.Reply.REPLY_TYPE_PIC && resReply.media != null) {
                imageInfo = new EaseMsgHelper.ImageInfo();
                imageInfo.isOriginal = resReply.media.isOriginal;
                imageInfo.localPath = resReply.media.localPath;
                imageInfo.remoteUrl = resReply.media.url;
                imageInfo.width = resReply.media.w;
                imageInfo.height = resReply.media.h;
            }
        }
        return imageInfo;
    }

}
