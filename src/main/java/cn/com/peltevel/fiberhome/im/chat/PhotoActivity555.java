/*
 * Shows the images of a list of chat messages in a swipeable pager, starting at a given page,
 * first as a thumbnail with an option to load the full-size original. initData reads the messages
 * from the intent, inflates one page view per message and builds a list of "original viewed" flags
 * restored from preferences for this chat; the adapter indexes both lists by page position. Each
 * page shows a local file, a half-screen thumbnail or a full-screen original, with the original's
 * size fetched in the background, and a long press opens a menu to forward, save or scan a QR
 * code. The flags are written back when a page is tapped to close and again in onDestroy.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.FileSizeUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.progress.ProgressListener;
import cn.com.peltevel.opensource.glide.progress.ProgressModelLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PhotoActivity555 extends BaseActivity {

    private ImageView MoreBtn;
    /**
     * Prefix of the preference key; the chat ID is appended, so each conversation keeps its own
     * list of flags.
     */
    public static final String KEY_OPEN_ORI_LIST = "open_ori_list_";
    private ViewPager view_pager;
    private List<EMMessage> urls;//数据源
    private String mChatWithID;//用以区分会话 方便存出查询是否查看过原图
    /**
     * One pre-inflated page per message, at the same index as urls; pages are reused rather than
     * recreated.
     */
    private List<View> mViewList;
    private int mPosition;//当前显示项
    private MyAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Folder for saved images; both the existence check and the download target are built on it.
     */
    public final static String IMAGE_PATH = Constant.path + "image/";
    private FhMenuDialog menuDialog;
    /**
     * 是否是公司圈；
     */
    private boolean isCompany;
    //是否加载原图
    private List<Boolean> openOriList;


    /**
     * The message list is cast to Serializable to go into the intent, and mChatWithID travels as
     * the "userId" extra that keys the stored flags.
     */
    public static void startActivity(Activity activity, List<EMMessage> chats, boolean isCompany, int position, String mChatWithID) {
        Intent intent = new Intent(activity, PhotoActivity555.class);
        intent.putExtra("position", position);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("urls", (Serializable) chats);
        intent.putExtra("userId", mChatWithID);
        activity.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.quanzi_photo_view;
    }

    @Override
    protected void initView() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        view_pager.setOffscreenPageLimit(0);
        MoreBtn = (ImageView) findViewById(R.id.more);
        MoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the grid screen with the whole list and the page currently shown.
                Intent intent = new Intent(PhotoActivity555.this,
                        QuanziImageGridActivity.class);
                intent.putExtra("pics", (Serializable) urls);
                intent.putExtra("isCompany", isCompany);
                intent.putExtra("position", mPosition);
                startActivity(intent);
            }
        });

        // Lets Glide use a larger memory budget while this screen loads full-size images.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    protected void initData() {

        urls = (List<EMMessage>) getIntent().getSerializableExtra("urls");
        mChatWithID = getIntent().getStringExtra("userId");

        // With no messages nothing is built, so the pager never gets an adapter and openOriList
        // stays null.
        if (urls == null || urls.size() == 0) return;
        final int urlsSize = urls.size();

        boolean isFromFavorite = getIntent().getBooleanExtra("isFromFavorite", false);
        if (isFromFavorite) {//从收藏进入时隐藏更多按钮
            MoreBtn.setVisibility(View.GONE);
        }

        inflater = LayoutInflater.from(PhotoActivity555.this);
        /********* 每次进来默认显示缩略图 *******/
        mViewList = new ArrayList<View>();
        openOriList = new ArrayList<Boolean>();
        // Restores the flags saved under this chat's key; the returned list replaces the empty
        // one.
        openOriList = PreferenceUtils.getPrefList(PhotoActivity555.this, KEY_OPEN_ORI_LIST + mChatWithID, openOriList, Boolean.class);
        final int openOriListSize = openOriList.size();
        for (int i = 0; i < urlsSize; i++) {
            View viewItem = inflater.inflate(R.layout.quanzi_ori_pic_item, null);
            mViewList.add(viewItem);
            // Pads the flags so every message index has one: with 3 stored flags and 5 messages,
            // false is appended at indexes 3 and 4; a longer stored list is left as it is.
            if (i + 1 > openOriListSize) {
                openOriList.add(false);//默认不开原图
            }
        }

        mPosition = getIntent().getExtras().getInt("position", 0);
        isCompany = getIntent().getExtras().getBoolean("isCompany", false);


        adapter = new MyAdapter(urls);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(mPosition);
        view_pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tracks the visible page, which the More button and the loading-dialog check both
                // read.
                mPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

    }

    private class MyAdapter extends PagerAdapter {

        public MyAdapter(List<EMMessage> urllist) {
        }

        @Override
        public int getCount() {
            // The count comes from the activity's urls field; the constructor argument is not
            // kept.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its view, so an identity comparison matches them.
            return arg0 == arg1;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the stored view, so listeners, visibility and image set by an earlier call
            // are overwritten on each call.
            View item = mViewList.get(position);
            final ImageView imgView = (ImageView) item.findViewById(R.id.image);


            final EMMessage message = urls.get(position);
            final EaseMsgHelper.ImageInfo imageInfo = getImageInfo(message);
            // Without image info the blank view is returned as is, with no listeners and without
            // being added to the container.
            if (imageInfo != null) {

                //判断是否是为原图-->取出remoteUrl换取相应的URL
                final String url = getValidUrl(imageInfo, position);

                imgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Saves the flags before closing, in addition to the save in onDestroy.
                        PreferenceUtils.setPrefList(PhotoActivity555.this, KEY_OPEN_ORI_LIST + mChatWithID, openOriList);
                        finish();
                    }
                });

                imgView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Passes the unresolved remoteUrl; downloadImg resolves it with
                        // ResServer.getAbsResUrl, while the file name and the QR scan use it as
                        // given.
                        showMenuDialog(message, imageInfo.remoteUrl);
                        return true;
                    }
                });


                /******点击查看原图***********/
                final String remoteUrl = ResServer.getAbsResUrl(imageInfo.remoteUrl, false);

                final TextView showOriPic = (TextView) item.findViewById(R.id.large_pic);
                showOriPic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A GIF original loads as an animated GIF with source caching and the size
                        // label hides at once, with no progress shown.
                        if (remoteUrl.endsWith(".gif")) {
                            Glide.with(PhotoActivity555.this)
                                    .load(remoteUrl)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_banner)
                                    .into(imgView);

                            showOriPic.setVisibility(View.GONE);
                        } else {

                            // Other originals go through a progress-reporting loader that writes
                            // the percentage into the size label.
                            Glide.with(PhotoActivity555.this)
                                    .using(new ProgressModelLoader(new ProgressListener() {
                                        private long lastPercent;

                                        @Override
                                        public void update(long bytesRead, long contentLength, boolean done) {
                                            // A zero or unknown length would make the percentage
                                            // meaningless or divide by zero, so nothing is shown.
                                            if (contentLength <= 0) return;
                                            // For example 512000 of 2048000 bytes gives 25;
                                            // integer division rounds down.
                                            final long percent = 100 * bytesRead / contentLength;
                                            // Only a rise of at least one point updates the label,
                                            // so there are at most about a hundred UI posts per
                                            // load.
                                            if (percent - lastPercent >= 1) {
                                                lastPercent = percent;
                                                // runOnUiThread keeps the TextView change on the
                                                // main thread, whichever thread reports progress.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showOriPic.setText(percent + "%");
                                                    }
                                                });
                                            }
                                        }
                                    }))
                                    .load(remoteUrl)
                                    .asBitmap()
                                    .placeholder(R.drawable.default_banner)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                            // The label hides only once the bitmap is ready, so
                                            // the percentage stays visible while loading.
                                            showOriPic.setVisibility(View.GONE);
                                            imgView.setImageBitmap(BitmapUtil.getMaxSupportedBitmap(bitmap));
                                        }
                                    });
                        }

                        // The flag is set as soon as the click is handled, before the load
                        // finishes, so later builds of this page use the original URL.
                        openOriList.set(position, true);
                    }
                });


                // Hidden by default; each branch below shows it only when this page's original has
                // not been viewed.
                showOriPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(url)) {
                    // A local file is shown directly; the size label is offered only for received
                    // messages whose original was not viewed.
                    if (FileUtil.isLocalUrl(url)) {

                        Glide.with(PhotoActivity555.this)
                                .load(url)
                                .placeholder(R.drawable.default_banner)
                                .into(imgView);

                        //获取大小
                        if (!openOriList.get(position) && message.direct().equals(EMMessage.Direct.RECEIVE)) {
                            showOriPic.setVisibility(View.VISIBLE);
                            getUrlContentLength(remoteUrl, showOriPic);
                        }
                    } else {
                        String resultUrl;
                        // Not yet viewed: a thumbnail of url at half the screen size, e.g. 540x960
                        // on a 1080x1920 screen; viewed: remoteUrl sized to the full screen.
                        if (!openOriList.get(position)) {
                            showOriPic.setVisibility(View.VISIBLE);
                            getUrlContentLength(remoteUrl, showOriPic);
                            resultUrl = OSSAndroidUpload.getThumbnailResourceUrl(url, ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
                        } else {
                            resultUrl = OSSAndroidUpload.getThumbnailResourceUrl(remoteUrl, ScreenUtils.getScreenWidth(MyApplication.getApplication()), ScreenUtils.getScreenHeight(MyApplication.getApplication()));
                        }

                        // The GIF check is made on the sized URL, and GIFs skip the loading
                        // dialog.
                        if (resultUrl.endsWith(".gif")) {
                            Glide.with(PhotoActivity555.this)
                                    .load(resultUrl)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_banner)
                                    .into(imgView);
                        } else {

                            // The pager also builds neighbouring pages, so only the page being
                            // viewed shows the loading dialog.
                            final boolean dialogShown = mPosition == position;
                            if (dialogShown) showLoadingDialog();

                            Glide.with(PhotoActivity555.this).load(resultUrl).placeholder(R.drawable.default_banner).into(new SimpleTarget<GlideDrawable>() {

                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (dialogShown) dismissLoadingDialog();

                                    imgView.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // Dismisses on failure too, otherwise the dialog would stay
                                    // up.
                                    if (dialogShown) dismissLoadingDialog();
                                }
                            });
                        }
                    }
                }

                // Removing first keeps a view still attached from an earlier call, since
                // destroyItem leaves it there, from being added twice, which ViewGroup rejects.
                container.removeView(item);
                container.addView(item);

            }
            return item;
        }

        /**
         * 根据 消息类型 返回 图片信息
         */
        private EaseMsgHelper.ImageInfo getImageInfo(EMMessage message) {
            EaseMsgHelper.ImageInfo imageInfo = null;

            // Only local types 2 (image) and 25 (resource share) yield image info; any other type
            // returns null.
            int type = EaseMsgHelper.convertMsgType2Local(message);
            if (type == 2) {//图片
                imageInfo = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.ImageInfo.class);
            } else if (type == 25) {//资源分享
                Content content = EaseMsgHelper.getCustomContent(message, Content.class);
                Content.Reply reply = content.getResReply();

                // A share yields an image only when its reply is a picture with media; those media
                // fields are copied into a new ImageInfo.
                if (reply != null && reply.reType == Content.Reply.REPLY_TYPE_PIC && reply.media != null) {
                    imageInfo = new EaseMsgHelper.ImageInfo();
                    imageInfo.isOriginal = reply.media.isOriginal;
                    imageInfo.localPath = reply.media.localPath;
                    imageInfo.remoteUrl = reply.media.url;
                    imageInfo.width = reply.media.w;
                    imageInfo.height = reply.media.h;
                }
            }
            return imageInfo;
        }

    }

    /**
     * 返回要显示的图片地址：查看过原图时取原图地址，否则取消息中的图片地址
     */
    private String getValidUrl(EaseMsgHelper.ImageInfo imageInfo, int position) {

        // Needs a position inside openOriList, which initData pads to the size of urls.
        if (imageInfo == null) return null;
        String url = EaseMsgHelper.getEMImgMsgUrl(imageInfo);

        // Once the original is viewed, the resolved remote URL replaces the message's own URL, so
        // the page skips the local path.
        if (openOriList.get(position)) {//如果查看过原图
            url = ResServer.getAbsResUrl(imageInfo.remoteUrl, false);
        }

        return url;
    }

    /**
     * 长按显示菜单
     */
    private void showMenuDialog(final EMMessage msg, final String remoteUrl) {

        List<FhMenuDialog.Menu> menuList = new ArrayList<>();

        // Forwarding is offered for every message type except resource shares.
        if (EaseMsgHelper.convertMsgType2Local(msg) != 25) {
            menuList.add(new FhMenuDialog.Menu("转发", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuDialog.isShowing())
                        menuDialog.dismiss();
                    RedirectHelper.intoRedirectForResult(PhotoActivity555.this, new RedirectHelper.RedirectContentBean(msg.getMsgId()), RedirectHelper.REDIRECT_REQUEST_CODE);
                }
            }));
        }

        // The save path is derived from the remote file name, so a file of the same name already
        // in IMAGE_PATH is reported instead of downloaded.
        final String fileName = FileUtils.getFileName(remoteUrl);
        final String savePath = IMAGE_PATH + fileName;
        menuList.add(new FhMenuDialog.Menu("保存到手机", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuDialog.isShowing())
                    menuDialog.dismiss();
                if (FileUtil.isFileExist(savePath)) {
                    ToastUtil.showShort(PhotoActivity555.this, "该图片本地已存在: " + savePath);
                } else {
                    downloadImg(remoteUrl, fileName);
                }
            }
        }));
        // The dialog is shown first; the QR option is appended later, only if the image parses.
        menuDialog = FhMenuDialog.newInst(this).addMenus(menuList).startShow();
        QRUtils.parseImage(this, remoteUrl, new QRUtils.IParseCallback() {
            @Override
            public void callbak(final String result) {
                // Drops an empty result, and any result that arrives after the dialog has closed.
                if (TextUtils.isEmpty(result) || menuDialog == null || !menuDialog.isShowing())
                    return;
                menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                        CaptureResult.handleResult(context, result);
                    }
                }));
            }
        });
    }

    /**
     * 下载图片
     */
    protected void downloadImg(String url, String fileName) {
        // Without a network only a toast is shown and no loading dialog is opened.
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort(PhotoActivity555.this, R.string.net_error);
            return;
        }
        final File file = new File(IMAGE_PATH + fileName);
        showLoadingDialog("下载中");

        // Downloads into IMAGE_PATH under fileName; onError and onResponse each dismiss the
        // loading dialog.
        MyHttpUtils.downloadFile(ResServer.getAbsResUrl(url, false), new FileCallBack(IMAGE_PATH, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(PhotoActivity555.this, "下载失败");
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(File response, int id) {
                dismissLoadingDialog();
                if (response == null) {
                    return;
                }
                // The file is then reported by a toast and passed to SystemUtils.scanFileAsync.
                response.renameTo(file);
                ToastUtil.showShort(PhotoActivity555.this, "成功下载到: " + file.getAbsolutePath());
                SystemUtils.scanFileAsync(PhotoActivity555.this, file);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only when the forward screen returns RESULT_OK for this request code.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE && resultCode == RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    @Override
    protected void onDestroy() {
        // The flags are null when initData returned early on an empty list, and then nothing is
        // saved.
        if (openOriList != null) {
            PreferenceUtils.setPrefList(PhotoActivity555.this, KEY_OPEN_ORI_LIST + mChatWithID, openOriList);
        }
        super.onDestroy();
        // References are cleared after super.onDestroy, and the pager's views are removed before
        // the pager is dropped.
        inflater = null;
        adapter = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
    }

    /**
     * Fetches the original's size on a background executor and writes it into the size label on
     * the foreground callback.
     */
    public void getUrlContentLength(final String url, final TextView tv) {
        BGTaskExecutors.executors().post(new AsyncRunnable<Integer>() {
            @Override
            public Integer run() {
                int length = 0;
                HttpURLConnection urlcon = null;
                try {
                    URL u = new URL(url);
                    urlcon = (HttpURLConnection) u.openConnection();
                    // Asking for identity encoding keeps the reported length the size of the
                    // uncompressed body.
                    urlcon.setRequestProperty("Accept-Encoding", "identity");
                    Log.e("size", urlcon.getContentLength() + "");
                    // getContentLength returns -1 when the header is missing, and any exception
                    // falls through to 0.
                    return urlcon.getContentLength();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlcon != null) urlcon.disconnect();
                }
                return length;
            }

            @Override
            public void postForeground(Integer size) {
                // Only a positive size changes the label, so -1 and 0 leave its existing text.
                if (size > 0)
                    tv.setText("查看原图 " + FileSizeUtil.FormetFileSize(size));
            }
        });
    }

}
