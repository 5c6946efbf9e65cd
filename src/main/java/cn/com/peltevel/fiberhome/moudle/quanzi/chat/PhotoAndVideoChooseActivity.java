/*
 * Lets the user pick local photos and videos from a grid grouped into folders, and returns the
 * picks to the caller as a serializable list under "photo_list" with result code -1. initView
 * reads the caller's mode flags, wires the folder drop-down and the grid, then starts a loader;
 * its callback builds the folder list and feeds the current folder's items into PhotoGridAdapter.
 * The selection lives in mSelectedMediaList, which the grid's click handlers, updateButtonState,
 * the browse-screen round trip in onActivityResult and sendLocalMediaAction all read or replace.
 * The static mAllImageList holds just the images of the folder on screen and is cleared in
 * onDestroy. Camera shots arrive through onViewCallback and are either added directly (feedback
 * mode) or routed through the browse screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.FolderWindow;
import cn.com.peltevel.fiberhome.moudle.me.photo.ImageFolderAdapter;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMediaFolder;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMediaLoader;
import cn.com.peltevel.fiberhome.moudle.media.LocalMediaAsyncTaskLoader;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAndVideoChooseActivity extends BaseActivity implements View.OnClickListener {
    private FolderWindow folderWindow;
    private GridView gridView;
    private TextView send;
    private TextView browse;
    private PhotoGridAdapter adapter;
    private View view_text;
    private View view_titleview;
    private ImageView img_relation;
    private FrameLayout bottomFrame;
    /**
     * The one selection list for the whole screen; contains and remove rely on LocalMedia
     * equality, so that decides whether a tapped item counts as already picked.
     */
    private ArrayList<LocalMedia> mSelectedMediaList = new ArrayList<>();
    /**
     * REQUEST_CODE_BROWSE is used by the browse button, the thumbnail tap and the camera-capture
     * path alike, so onActivityResult treats all three results the same way.
     */
    private final int REQUEST_CODE_BROWSE = 1001;
    private final int REQUEST_CODE_PREVIEW = 1002;
    private final int REQUEST_CODE_CAPTURE_IMAGE = 1003;
    private final int REQUEST_CODE_PREVIEW_VIDEO = 1004;
    /**
     * Set from the browse screen's "origin_select" result and stamped onto every selected item
     * when sending.
     */
    private boolean isOriginSelect = false;
    /**
     * Index into the sorted folder list; index 0 is the only folder that gets the camera cell,
     * whichever folder sortFolder puts first.
     */
    private int mCurrentFolderPos = 0;
    private boolean fromFeedback;
    private boolean fromReply = false;
    /**
     * Lowered to MAX_QUESTION_SELECT_COUNT in question and reply modes; used both for the limit
     * check and the "(n/max)" counter.
     */
    private int maxSelectedCount = PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT;
    private boolean fromTask;
    private boolean fromQuestionDes;
    private TextView tx_title;
    /**
     * Public, static and not final, and read in initView, so any change has to happen before this
     * screen is created to take effect.
     */
    public static int MAX_QUESTION_SELECT_COUNT = 1;
    /**
     * Result code from the browse screen meaning "send now", so the choice is returned without
     * another tap here.
     */
    public static final int RESULT_CODE_SEND = 101;

    /**
     * Static so it is shared beyond this instance; setData refills it for each folder shown and
     * onDestroy empties it.
     */
    public static ArrayList<LocalMedia> mAllImageList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_video_choose;
    }

    @Override
    protected void initView() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The extra for fromQuestionDes is read under the key "forQuestionDes", so callers must
        // use that spelling.
        fromFeedback = getIntent().getBooleanExtra("fromFeedback", false);
        fromTask = getIntent().getBooleanExtra("fromTask", false);
        fromQuestionDes = getIntent().getBooleanExtra("forQuestionDes", false);
        fromReply = getIntent().getBooleanExtra("fromReply", false);
        // Question and reply modes share the smaller cap; every other mode keeps the default.
        if (fromQuestionDes || fromReply) {
            maxSelectedCount = MAX_QUESTION_SELECT_COUNT;
        }
        view_titleview = findViewById(R.id.view_titleview);
        view_text = findViewById(R.id.view_text);
        img_relation = (ImageView) findViewById(R.id.img_relation);
        img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
        gridView = (GridView) findViewById(R.id.gridview);
        tx_title = (TextView) findViewById(R.id.tx_title);
        if (fromFeedback) {
            tx_title.setText("相册");
        }

        folderWindow = new FolderWindow(this);
        // The window reports its own open/closed state so the arrow icon stays in step even when
        // it is dismissed from outside this screen.
        folderWindow.setMyDismissListener(new FolderWindow.MyDismissListener() {
            @Override
            public void isDismiss(boolean isDissmiss) {
                if (isDissmiss) {
                    img_relation.setBackgroundResource(R.drawable.ic_arroe_white_down);
                } else {
                    img_relation.setBackgroundResource(R.drawable.ic_arroe_white_up);
                }
            }
        });
        view_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (folderWindow.isShowing()) {
                    folderWindow.dismiss();
                } else {
                    // Opens the folder list under the title bar, shifted 33dp right, converted to
                    // pixels for the current screen density.
                    folderWindow.showAsDropDown(view_titleview, DensityUtils.dip2px(context, 33), 0);
                }
            }
        });
        adapter = new PhotoGridAdapter(this);
        gridView.setAdapter(adapter);
        // folders always contains at least the all-media folder, so index 0 exists; on the first
        // load mCurrentFolderPos is 0, so the camera cell is shown.
        loadAllMedias(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                folderWindow.bindFolder(folders);
                //显示相片列表
                adapter.setData(mCurrentFolderPos == 0, folders.get(mCurrentFolderPos).getImages());
            }
        });
        folderWindow.setOnItemClickListener(new ImageFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String folderName, List<LocalMedia> imageList) {
                folderWindow.dismiss();
                tx_title.setText(folderName);
                adapter.setData(position == 0, imageList);
                mCurrentFolderPos = position;
                gridView.smoothScrollToPosition(0);
            }
        });
        browse = (TextView) findViewById(R.id.iamge_browse);
        browse.setOnClickListener(this);
        send = (TextView) findViewById(R.id.iamge_send);
        send.setOnClickListener(this);
        bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);
    }

    @Override
    protected void initData() {
        // Confirm-style modes label the button "确定" instead of the send wording.
        if (fromFeedback || fromQuestionDes || fromReply) {
            send.setText("确定");
        }
        // A caller may pass an earlier selection; remove(Object) drops the first null entry before
        // the list becomes the starting selection and the counter is refreshed.
        ArrayList<LocalMedia> list = (ArrayList<LocalMedia>) getIntent().getSerializableExtra("myImagePathList");
        if (list != null && list.size() > 0) {
            if (list.contains(null)) {
                list.remove(null);
            }
            mSelectedMediaList.addAll(list);
            updateButtonState(mSelectedMediaList.size());
        }
    }

    /**
     * Rebuilds the send and preview buttons from the count: zero disables both and dims them to
     * translucent white; otherwise it shows a label such as "确定(1/1)" in reply mode with one item
     * picked and a cap of 1.
     */
    private void updateButtonState(int selectCount) {

        if (selectCount == 0) {
            int color = Color.parseColor("#66ffffff");
            send.setTextColor(color);
            // The string-resource label is set first and then replaced in confirm-style modes, so
            // the empty state matches the mode.
            send.setText(R.string.send);
            if (fromFeedback || fromQuestionDes || fromReply)
                send.setText("确定");
            send.setEnabled(false);
            //预览
            browse.setTextColor(color);
            browse.setEnabled(false);
        } else {
            send.setTextColor(Color.parseColor("#007aff"));
            send.setEnabled(true);
            //预览
            browse.setTextColor(Color.parseColor("#ffffff"));
            browse.setEnabled(true);
            // The label is built as word + "(" + count + "/" + cap + ")", e.g. 2 picks with a cap
            // of 9 gives "发送(2/9)".
            StringBuilder nextText = new StringBuilder();
            if (fromFeedback || fromQuestionDes || fromReply) {
                nextText.append("确定");
            } else {
                nextText.append("发送");
            }
            nextText.append("(");
            nextText.append(String.valueOf(selectCount));
            nextText.append("/");
            nextText.append(String.valueOf(maxSelectedCount));
            nextText.append(")");
            send.setText(nextText.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamge_browse:
                // The preview button hands the current selection to the browse screen under
                // "photo_list" along with the mode flags; its answer returns through
                // REQUEST_CODE_BROWSE.
                Bundle bundle = new Bundle();
                bundle.putSerializable("photo_list", mSelectedMediaList);
                PhotoAndVideoBrowseActivity.setBundleParams(bundle, fromFeedback, fromTask, isOriginSelect, fromQuestionDes, fromReply);
                IntentUtil.gotoActivityForResult(this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.iamge_send:
                sendLocalMediaAction();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; RESULT_CODE_SEND is also accepted so the browse screen can ask
        // for an immediate send.
        if (resultCode == -1 || resultCode == RESULT_CODE_SEND) {
            if (requestCode == REQUEST_CODE_BROWSE && data != null) {
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                // The browse screen's list replaces the selection outright, so items deselected
                // there are dropped here too; the grid is then redrawn to update the check marks.
                if (photoList != null) {
                    adapter.resetSelectedImages(photoList);
                }
                isOriginSelect = data.getBooleanExtra("origin_select", false);
                // Only after the selection and origin flag are taken over is the result sent, so
                // the returned items carry the browse screen's choices.
                if (resultCode == RESULT_CODE_SEND) {
                    sendLocalMediaAction();
                }
            } else if (requestCode == REQUEST_CODE_PREVIEW_VIDEO) {
                // A previewed video is returned on its own as a one-item "photo_list" and the
                // screen closes at once, so a video never joins the photo selection.
                LocalMedia media = (LocalMedia) data.getSerializableExtra("video");
                Intent intent = new Intent();
                Bundle bundlee = new Bundle();
                ArrayList<LocalMedia> list = new ArrayList<>();
                list.add(media);
                bundlee.putSerializable("photo_list", list);
                intent.putExtras(bundlee);
                this.setResult(-1, intent);
                this.finish();
            }
        }
    }

    @Override
    public void onViewCallback(int itemId, Object... obj) {
        switch (itemId) {
            // photo captured by the camera
            case ACTION_QUERY_IMAGE:
                // The captured file's path comes in as the first callback argument; nothing
                // happens if the file is not on disk.
                String photoPath = (String) obj[0];
                final File temp = new File(photoPath);
                if (temp.exists()) {
                    if (fromFeedback) {
                        // Feedback mode restarts the media loader so the new shot appears in the
                        // grid, and asks the media scanner to index the file.
                        resetAllMedias(new LocalMediaLoader.LocalMediaLoadListener() {
                            @Override
                            public void loadComplete(List<LocalMediaFolder> folders) {
                                folderWindow.bindFolder(folders);
                                //显示相片列表
                                adapter.setData(mCurrentFolderPos == 0, folders.get(mCurrentFolderPos).getImages());
                            }
                        });
                        MediaScannerConnection.scanFile(this, new String[]{temp.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                                // The scanner calls back off the main thread, so the add and the
                                // button update are posted to the UI thread; this path caps the
                                // selection at 3 regardless of maxSelectedCount.
                                if (mSelectedMediaList.size() < 3) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSelectedMediaList.add(new LocalMedia(temp.getPath()));
                                            updateButtonState(mSelectedMediaList.size());
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Other modes open the browse screen with just the captured photo and the
                        // "isCapture" flag; its result comes back through REQUEST_CODE_BROWSE like
                        // any other browse.
                        Bundle bundle = new Bundle();
                        ArrayList<LocalMedia> list = new ArrayList<>();
                        list.add(new LocalMedia(photoPath));
                        PhotoAndVideoBrowseActivity.setBundleParams(bundle, fromFeedback, fromTask, isOriginSelect, fromQuestionDes, fromReply);
                        bundle.putBoolean("isCapture", true);
                        bundle.putSerializable("photo_list", list);
                        IntentUtil.gotoActivityForResult(this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                    }
                }
                break;
        }
    }

    /**
     * Copies the origin choice onto each selected item, returns the list with result -1 and closes
     * the screen.
     */
    private void sendLocalMediaAction() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        for (LocalMedia media : mSelectedMediaList) {
            media.isOriginal = isOriginSelect;
        }
        bundle.putSerializable("photo_list", mSelectedMediaList);
        intent.putExtras(bundle);
        this.setResult(-1, intent);
        finish();
    }

    /**
     * Grid adapter for one folder; it reads and changes the outer activity's selection list
     * directly.
     */
    public class PhotoGridAdapter extends MyBaseAdapter<LocalMedia> {
        private boolean canPhoto;

        public PhotoGridAdapter(Context context) {
            super(context, R.layout.item_photo_video_choose_grid);
        }

        public PhotoGridAdapter(Context context, List<LocalMedia> list) {
            super(context, list, R.layout.item_photo_video_choose_grid);
        }

        /**
         * With canPhoto set, a null placeholder is put at index 0 before the data, so grid
         * positions run one ahead of data; e.g. [video, imgA, imgB] shows as [null, video, imgA,
         * imgB], while mAllImageList becomes [imgA, imgB].
         */
        public void setData(boolean canPhoto, List<LocalMedia> data) {
            this.canPhoto = canPhoto;
            mAllImageList.clear();
            for (LocalMedia media : data) {
                // Only type-1 items (images) go into the shared list, so its indexes differ from
                // grid positions whenever videos or the camera cell are present.
                if (media.type == 1)
                    mAllImageList.add(media);
            }
            clear();
            if (canPhoto)
                getList().add(null);
            addAll(data);
        }

        @Override
        public void onInitView(View itemView, int position) {
            // Each cell holds three layouts, camera, image and video, and exactly one is made
            // visible per branch below.
            final View view_image_root = get(itemView, R.id.view_image_root);
            View view_photo = get(itemView, R.id.view_photo);
            View view_video_root = get(itemView, R.id.video_lay);
            final View view_selected = get(itemView, R.id.view_selected);
            final ImageView img_picture = (ImageView) get(itemView, R.id.img_picture);
            ImageView videoCover = (ImageView) get(itemView, R.id.video_cover);
            final ImageView img_selected = (ImageView) get(itemView, R.id.img_selected);
            final LocalMedia item = getItem(position);
            // The bound item is stored on the selection view, and the click handlers read it back
            // from the tag rather than from the position.
            view_selected.setTag(item);
            // Checked before item is used, since the camera cell's item is the null placeholder.
            if (canPhoto && position == 0) {
                view_photo.setVisibility(View.VISIBLE);
                view_image_root.setVisibility(View.GONE);
                view_video_root.setVisibility(View.GONE);
                view_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                    }
                });
            } else if (item.type == 1) {
                view_image_root.setVisibility(View.VISIBLE);
                view_photo.setVisibility(View.GONE);
                view_video_root.setVisibility(View.GONE);
                Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().into(img_picture);
                // The check mark is redrawn from the selection list on every bind, so recycled
                // cells show the right state.
                boolean isSelected = mSelectedMediaList.contains(item);
                if (isSelected) {
                    img_selected.setImageResource(R.drawable.ic_select_01);
                } else {
                    img_selected.setImageResource(R.drawable.ic_unselect_01);
                }
                view_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping toggles membership; adding at the cap shows a mode-specific
                        // toast and returns with nothing changed, e.g. with a cap of 1 and one
                        // item picked, tapping a second only shows the toast.
                        LocalMedia item = (LocalMedia) view.getTag();
                        if (mSelectedMediaList.contains(item)) {
                            img_selected.setImageResource(R.drawable.ic_unselect_01);
                            mSelectedMediaList.remove(item);
                        } else {
                            if (mSelectedMediaList.size() >= maxSelectedCount) {
                                if (fromTask) {
                                    ToastUtil.showShort(getResources().getString(R.string.attach_limit));
                                } else if (fromReply) {
                                    ToastUtil.showShort("一次只能回复" + String.valueOf(maxSelectedCount) + "张图片或视频哦");
                                } else {
                                    ToastUtil.showShort("最多只能发送" + String.valueOf(maxSelectedCount) + "张");
                                }
                                return;
                            }
                            img_selected.setImageResource(R.drawable.ic_select_01);
                            mSelectedMediaList.add(item);
                        }
                        updateButtonState(mSelectedMediaList.size());
                    }
                });
                // 图片展开查看
                img_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The browse screen pages through images only, so the start index is
                        // looked up in mAllImageList; with [null, video, imgA, imgB] on screen,
                        // tapping imgB gives pos 1.
                        int pos = mAllImageList.indexOf(view_selected.getTag());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("select_list", mSelectedMediaList);
                        bundle.putInt("pos", pos);
                        PhotoAndVideoBrowseActivity.setBundleParams(bundle, fromFeedback, fromTask, isOriginSelect, fromQuestionDes, fromReply);
                        IntentUtil.gotoActivityForResult(PhotoAndVideoChooseActivity.this, PhotoAndVideoBrowseActivity.class, REQUEST_CODE_BROWSE, bundle);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            } else if (item.type == 2) {
                // Video cells have no selection toggle; tapping the cover opens the video preview,
                // and a video can only be chosen when nothing else is selected.
                view_image_root.setVisibility(View.GONE);
                view_photo.setVisibility(View.GONE);
                view_video_root.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36)
                        .crossFade().into(videoCover);
                TextView videoSize = (TextView) itemView.findViewById(R.id.video_size);
                // Size and duration come from the loaded media record and are formatted by
                // VideoUtils for the overlay text.
                videoSize.setText(VideoUtils.getVideoSize(item.size));
                TextView videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
                videoDuration.setText(VideoUtils.getVideoDuration(item.duration));
                videoCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSelectedMediaList.size() > 0) {
                            ToastUtil.showShort("不能同时选择图片和视频发送");
                        } else {
                            VideoBrowseActivity.intoActivityForResult(PhotoAndVideoChooseActivity.this, item, REQUEST_CODE_PREVIEW_VIDEO);
                            overridePendingTransition(R.anim.scale_center_enter, 0);
                        }
                    }
                });
            }
        }

        /**
         * Swaps in another selection, refreshes the button counter, and redraws every cell so
         * check marks match.
         */
        public void resetSelectedImages(List<LocalMedia> list) {
            mSelectedMediaList.clear();
            mSelectedMediaList.addAll(list);
            updateButtonState(mSelectedMediaList.size());
            notifyDataSetChanged();
        }
    }


    /**
     * Reloads from scratch with restartLoader under the same id 0 as loadAllMedias, discarding
     * earlier results; it is only called in feedback mode, where !fromFeedback is false, so the
     * loader gets false as its second argument.
     */
    public void resetAllMedias(final LocalMediaLoader.LocalMediaLoadListener imageLoadListener) {
        getSupportLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<List<LocalMedia>>() {
            @Override
            public Loader<List<LocalMedia>> onCreateLoader(int id, Bundle args) {
                return new LocalMediaAsyncTaskLoader(context, !fromFeedback);
            }

            @Override
            public void onLoadFinished(Loader<List<LocalMedia>> loader, List<LocalMedia> localMediaInfos) {
                // Groups items into folders: each image goes into the folder getImageFolder
                // returns for its path, each video only into the all-video folder, and the
                // all-media folder gets a copy of the whole list, videos included.
                ArrayList<LocalMediaFolder> imageFolders = new ArrayList<LocalMediaFolder>();
                LocalMediaFolder allMediaFolder = new LocalMediaFolder();
                LocalMediaFolder allVideoFolder = new LocalMediaFolder();
                for (LocalMedia mediaInfo : localMediaInfos) {
                    LocalMediaFolder folder = LocalMediaLoader.getImageFolder(mediaInfo.path, imageFolders);
                    Log.i("FolderName", folder.getName());
                    if (mediaInfo.type == 2) {
                        allVideoFolder.getImages().add(mediaInfo);
                        allVideoFolder.setImageNum(allVideoFolder.getImageNum() + 1);
                    } else {
                        folder.getImages().add(mediaInfo);
                        folder.setImageNum(folder.getImageNum() + 1);
                    }
                }
                List<LocalMedia> allMedias = new ArrayList<>(localMediaInfos);
                // With no media at all, the all-media folder gets no cover path and a count of 0,
                // and no video folder is added.
                if (localMediaInfos.size() > 0) {
                    allMediaFolder.setFirstImagePath(localMediaInfos.get(0).path);
                }
                if (fromFeedback)
                    allMediaFolder.setName("所有图片");
                else
                    allMediaFolder.setName("图片和视频");
                allMediaFolder.setImages(allMedias);
                allMediaFolder.setImageNum(allMediaFolder.getImages().size());
                imageFolders.add(allMediaFolder);
                // The video folder is listed only when at least one video was found.
                if (allVideoFolder.getImageNum() > 0) {
                    allVideoFolder.setFirstImagePath(allMediaFolder.getImages().get(0).path);
                    allVideoFolder.setName("全部视频");
                    imageFolders.add(allVideoFolder);
                }
                // Sorting decides which folder lands at index 0, the one that receives the camera
                // cell.
                LocalMediaLoader.sortFolder(imageFolders);
                imageLoadListener.loadComplete(imageFolders);
            }

            @Override
            public void onLoaderReset(Loader<List<LocalMedia>> loader) {
            }
        });
    }

    /**
     * initLoader reuses an existing loader with id 0 if there is one, so a recreated screen gets
     * its earlier results back without a new query; videos are requested only when neither
     * feedback nor question mode is set.
     */
    public void loadAllMedias(final LocalMediaLoader.LocalMediaLoadListener imageLoadListener) {
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<LocalMedia>>() {
            @Override
            public Loader<List<LocalMedia>> onCreateLoader(int id, Bundle args) {
                return new LocalMediaAsyncTaskLoader(context, !fromFeedback && !fromQuestionDes);
            }

            @Override
            public void onLoadFinished(Loader<List<LocalMedia>> loader, List<LocalMedia> localMediaInfos) {
                // Same grouping as resetAllMedias: images into their folders from getImageFolder,
                // videos only into the all-video folder, and everything into the all-media folder.
                ArrayList<LocalMediaFolder> imageFolders = new ArrayList<LocalMediaFolder>();
                LocalMediaFolder allMediaFolder = new LocalMediaFolder();
                LocalMediaFolder allVideoFolder = new LocalMediaFolder();
                for (LocalMedia mediaInfo : localMediaInfos) {
                    LocalMediaFolder folder = LocalMediaLoader.getImageFolder(mediaInfo.path, imageFolders);
                    Log.i("FolderName", folder.getName());
                    if (mediaInfo.type == 2) {
                        allVideoFolder.getImages().add(mediaInfo);
                        allVideoFolder.setImageNum(allVideoFolder.getImageNum() + 1);
                    } else {
                        folder.getImages().add(mediaInfo);
                        folder.setImageNum(folder.getImageNum() + 1);
                    }
                }
                List<LocalMedia> allMedias = new ArrayList<>(localMediaInfos);
                if (localMediaInfos.size() > 0) {
                    allMediaFolder.setFirstImagePath(localMediaInfos.get(0).path);
                }
                // videos are only loaded when neither flag is set
                if (!fromFeedback && !fromQuestionDes)
                    allMediaFolder.setName("图片和视频");
                else
                    allMediaFolder.setName("所有图片");
                allMediaFolder.setImages(allMedias);
                allMediaFolder.setImageNum(allMediaFolder.getImages().size());
                imageFolders.add(allMediaFolder);
                if (allVideoFolder.getImageNum() > 0) {
                    // The all-video folder's cover is its own first video.
                    allVideoFolder.setFirstImagePath(allVideoFolder.getImages().get(0).path);
                    allVideoFolder.setName("全部视频");
                    imageFolders.add(allVideoFolder);
                }
                LocalMediaLoader.sortFolder(imageFolders);
                imageLoadListener.loadComplete(imageFolders);
            }

            @Override
            public void onLoaderReset(Loader<List<LocalMedia>> loader) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases loader id 0, then empties the static image list, which would otherwise keep
        // this screen's media after it is gone.
        getLoaderManager().destroyLoader(0);
        if (mAllImageList != null) {
            mAllImageList.clear();
        }
    }

}
