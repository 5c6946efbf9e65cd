/*
 * Shows a swipeable full-screen gallery of chat message images, one page per Chat in the launching
 * intent, opening at a given index. initData inflates one item view and one "original opened" flag
 * per message. The adapter then fills a page's view when it is created: local files load directly,
 * while remote images load as screen-sized thumbnails, and originals get a label that fetches the
 * full image with percentage progress. getValidUrl resolves each message's image location and is
 * shared by the pager, the long-press menu and the download. initData uses MoreBtn and view_pager,
 * so initView must have run first.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.QuanziImageGridActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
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
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PhotoActivity555 extends BaseActivity {

    /**
     * One pre-inflated item view per message, indexed like urls; the adapter hands these same
     * views back instead of inflating per page.
     */
    private List<View> mViewList;
    private LayoutInflater inflater;
    private MyAdapter adapter;
    /**
     * The messages being shown, read from the "urls" extra; its size is the page count.
     */
    private List<Chat> urls;
    /**
     * Index of the selected page: taken from the "position" extra, updated on each page selection,
     * and passed on to the grid screen.
     */
    private int mPosition;
    private ImageView MoreBtn;
    /**
     * Read from the intent; its negation is passed to ResServer.getAbsResUrl whenever a remote url
     * is built.
     */
    private boolean isCompany;
    private ViewPager view_pager;
    /**
     * Per-page flag parallel to urls, set once the full original of a non-GIF image has been
     * requested. When that page is built again it then loads the full url instead of the
     * half-screen thumbnail, and keeps the label hidden.
     */
    private List<Boolean> openOriList;


    /**
     * @param chatUrls chat messages whose images are shown
     */
    public static void startActivity(Context context, List<Chat> chatUrls, boolean isCompany, int position, boolean isFromFavorite) {
        // Packs the arguments under the keys initData and the More button read back. The cast to
        // Serializable throws ClassCastException if the passed List implementation is not
        // serializable.
        Intent intent = new Intent(context, PhotoActivity555.class);
        intent.putExtra("position", position);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("urls", (Serializable) chatUrls);
        intent.putExtra("isFromFavorite", isFromFavorite);
        context.startActivity(intent);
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
        // Opens the grid view of the same messages, handing over the whole list under "pics" plus
        // the current index.
        MoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoActivity555.this, QuanziImageGridActivity.class);
                intent.putExtra("pics", (Serializable) urls);
                intent.putExtra("isCompany", isCompany);
                intent.putExtra("position", mPosition);
                PhotoActivity555.this.startActivity(intent);
            }
        });

        // Raises the memory budget of the shared Glide instance while this image-heavy screen is
        // in use.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    protected void initData() {
        urls =  (List<Chat>) getIntent().getSerializableExtra("urls");
        // With no messages the method returns before any adapter is set, leaving the pager empty
        // and mViewList null.
        if (urls == null || urls.size() == 0) {
            return;
        }
        boolean isFromFavorite = getIntent().getBooleanExtra("isFromFavorite", false);
        if (isFromFavorite) {
            MoreBtn.setVisibility(View.GONE);
        }

        inflater = LayoutInflater.from(this);

        mViewList = new ArrayList<>();
        openOriList = new ArrayList<>();
        for (Chat chat : urls) {
            // Inflated with a null parent because the pager attaches each view itself in
            // instantiateItem.
            View viewItem = inflater.inflate(R.layout.quanzi_ori_pic_item, null);
            mViewList.add(viewItem);
            openOriList.add(false);
        }
        // Read before setAdapter because instantiateItem compares mPosition with the page index to
        // decide on the loading dialog. isCompany is likewise needed by getValidUrl as pages are
        // built.
        mPosition = getIntent().getExtras().getInt("position", 0);
        isCompany = getIntent().getExtras().getBoolean("isCompany", false);
        adapter = new MyAdapter(urls);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(mPosition);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                // Closes any loading dialog still open from the previously visible page, so it
                // does not linger over the new one.
                dismissLoadingDialog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pager adapter over the outer urls and mViewList; the constructor argument is not kept.
     * destroyItem does nothing, so page views stay attached to the pager until instantiateItem
     * detaches and re-adds them.
     */
    private class MyAdapter extends PagerAdapter {

        public MyAdapter(List<Chat> chatUrls) {
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is identified by its view, which is exactly what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Runs each time the pager creates the page, rewiring listeners and restarting the
            // load. A tap closes the viewer, and a long press opens the menu for this page's
            // message.
            View item = mViewList.get(position);
            final ImageView imgView = (ImageView) item.findViewById(R.id.image);
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            imgView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMenuDialog(urls.get(position));
                    return true;
                }
            });
            final TextView showOriPic = (TextView) item.findViewById(R.id.large_pic);
            showOriPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GIFs load straight into the ImageView with source caching. Other formats
                    // load as a bitmap through ProgressModelLoader, whose listener reports bytes
                    // read so the label can show a percentage.
                    String url = getValidUrl(urls.get(position));
                    if (url.endsWith(".gif")) {
                        Glide.with(PhotoActivity555.this)
                                .load(url)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.drawable.default_banner)
                                .into(imgView);
                    } else {
                        Glide.with(PhotoActivity555.this).using(new ProgressModelLoader(new ProgressListener() {
                            private long lastPercent;
                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                // An unknown or zero content length would make the percentage
                                // meaningless or divide by zero, so such callbacks are ignored.
                                if (contentLength <= 0) return;
                                // Integer percentage; the label changes only when it rises by at
                                // least one point. For example, 2,500 of 10,000 bytes gives 25,
                                // and later callbacks still below 26 are skipped. The text change
                                // is posted with runOnUiThread so the TextView is only touched on
                                // the UI thread.
                                final long percent = 100 * bytesRead / contentLength;
                                if (percent - lastPercent >= 1) {
                                    lastPercent = percent;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showOriPic.setText(percent + "%");
                                        }
                                    });
                                }
                            }
                        })).load(url)
                                .asBitmap()
                                .placeholder(R.drawable.default_banner)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                        // Once the full bitmap arrives the progress label is
                                        // hidden and the bitmap replaces the thumbnail.
                                        showOriPic.setVisibility(View.GONE);
                                        imgView.setImageBitmap(BitmapUtil.getMaxSupportedBitmap(bitmap));
                                    }
                                });
                        // Marked when the request starts, not when it finishes; the GIF branch
                        // above leaves the flag unchanged.
                        openOriList.set(position, true);
                    }
                }
            });

            // Computed before isoriginal is read below, because for content type 25 getValidUrl
            // copies the reply's original flag into the message.
            final String url = getValidUrl(urls.get(position));
            // Hidden by default; only an unopened original makes it visible again below.
            showOriPic.setVisibility(View.GONE);
            if  (!TextUtils.isEmpty(url)) {
                if (ChatActivity.isLocalUrl(url)) {
                    Glide.with(PhotoActivity555.this)
                            .load(url)
                            .placeholder(R.drawable.default_banner)
                            .into(imgView);
                } else {
                    String _url;
                    // Three cases. An unopened original shows the label, has
                    // PhotoActivity222.getOriPicSize fill it, and loads a thumbnail at half the
                    // screen size: a 1080x1920 screen asks for 540x960. A non-original loads a
                    // thumbnail at full screen size. An original already opened loads the full
                    // url.
                    if (urls.get(position).isoriginal && !openOriList.get(position)) {
                        showOriPic.setVisibility(View.VISIBLE);
                        PhotoActivity222.getOriPicSize(url, showOriPic);
                        _url = OSSAndroidUpload.getThumbnailResourceUrl(url, ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2,
                                ScreenUtils.getScreenHeight(MyApplication.getApplication())/2);
                    } else if (!urls.get(position).isoriginal) {
                        _url = OSSAndroidUpload.getThumbnailResourceUrl(url, ScreenUtils.getScreenWidth(MyApplication.getApplication()),
                                ScreenUtils.getScreenHeight(MyApplication.getApplication()));
                    } else {
                        _url = url;
                    }

                    // Tested on the url actually loaded, so the thumbnail url decides whether the
                    // GIF path is used.
                    if (_url.endsWith(".gif")) {
                        Glide.with(PhotoActivity555.this)
                                .load(_url)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.drawable.default_banner)
                                .into(imgView);
                    } else {


                        // Only the visible page opens the loading dialog, and the page that opened it
                        // closes it, even after a swipe, so neighbour pages neither open nor close it.
                        final boolean dialogShown = mPosition == position;
                        if (dialogShown) {
                            showLoadingDialog();
                        }
                        Glide.with(PhotoActivity555.this)
                                .load(_url)
                                .placeholder(R.drawable.default_banner)
                                .into(new SimpleTarget<GlideDrawable>(){
                                    @Override
                                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        if (dialogShown) dismissLoadingDialog();
                                        imgView.setImageDrawable(glideDrawable);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        if (dialogShown) dismissLoadingDialog();
                                    }
                                });
                    }
                }
            }
            // The same pre-inflated view is returned every time and destroyItem never detaches it.
            // Removing it first avoids adding a view that still has a parent, which Android
            // rejects with IllegalStateException.
            container.removeView(item);
            container.addView(item);
            return item;
        }

    }

    /**
     * Uses localFileUrl when that file exists, otherwise the remote url from fileurl. For content
     * type 25 the first reply of type 2 overrides this: it returns null if that reply has no
     * media, otherwise it uses the media's local path if the file exists, else its remote url. If
     * no reply has type 2, the earlier url is returned.
     */
    private String getValidUrl(Chat msg) {
        String url = null;
        if (!TextUtils.isEmpty(msg.localFileUrl)) {
            File file = new File(msg.localFileUrl);
            if (file.exists()) {
                url = msg.localFileUrl;
            }
        }
        if (url == null) {
            url = ResServer.getAbsResUrl(msg.fileurl, !isCompany);
        }
        // for content type 25 the image comes from the reply of type 2
        if (msg.contenttype == 25) {
            Content content = GsonUtils.fromJson(msg.content, Content.class);
            List<Content.Reply> replies = content.replys;
            for (int i = 0; i < replies.size(); i++) {
                Content.Reply reply = replies.get(i);
                if (reply.reType == 2) {
                    if (reply.media == null) {
                        return null;
                    } else {
                        // Writes into the message itself, so later reads of isoriginal for this
                        // message reflect the reply's media.
                        msg.isoriginal = reply.media.isOriginal;
                        url = reply.media.localPath;
                        if (!FileUtil.isFileExist(url)) {
                            url = ResServer.getAbsResUrl(reply.media.url, !isCompany);
                        }
                        return url;
                    }
                }
            }
        }
        return url;
    }

    private FhMenuDialog menuDialog;

    private void showMenuDialog(final Chat msg) {
        List<FhMenuDialog.Menu> menus = new ArrayList<>();

        // Forwarding is offered only for messages other than content type 25, and it sends a copy
        // of the message.
        if (msg.contenttype != 25) {
            menus.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuDialog.isShowing()) menuDialog.dismiss();
                    RedirectHelper.intoRedirectForResult(PhotoActivity555.this, msg.copy(), RedirectHelper.REDIRECT_REQUEST_CODE);
                }
            }));
        }

        // For other content types this is always the remote url built from fileurl, even when a
        // local copy exists.
        final String url = msg.contenttype == 25 ? getValidUrl(msg) : ResServer.getAbsResUrl(msg.fileurl, !isCompany);
        menus.add(new FhMenuDialog.Menu("保存到手机", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuDialog.isShowing()) menuDialog.dismiss();
                // Content type 25 checks the shown reply image. Other messages check their own
                // fileurl, not the resolved url, so a downloaded copy elsewhere does not count.
                if (ChatActivity.isLocalUrl(msg.contenttype == 25 ? url : msg.fileurl)) {
                    ToastUtil.showShort(PhotoActivity555.this, "该图片本地已存在");
                } else {
                    downloadImg(url);
                }
            }
        }));

        // Assigned before the QR scan starts so the callback can check whether this dialog is
        // still open.
        menuDialog = FhMenuDialog.newInst(this).addMenus(menus).startShow();

        QRUtils.parseImage(this, url, new QRUtils.IParseCallback() {
            @Override
            public void callbak(final String result) {
                // The QR entry is appended only when the scan yields a non-empty result while the
                // menu is still showing.
                if (!TextUtils.isEmpty(result) && (menuDialog != null && menuDialog.isShowing())) {
                    menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
                            CaptureResult.handleResult(context, result);
                        }
                    }));
                }
            }
        });
    }

    protected void downloadImg(String imagepath) {
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort(this, R.string.net_error);
            return;
        }
        // The file name is the text after the last "/": ".../a/b.jpg" gives "b.jpg", which is
        // saved under Constant.path.
        String fliename = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
        final File file = new File(Constant.path + fliename);
        // An existing file with that name ends the download early, so repeated saves of the same
        // name only show its path.
        if (file.exists()) {
            ToastUtil.showShort(this, "该图片已经下载了: " + file.getAbsolutePath());
            return;
        }
        // The dialog opened here is closed by both the error and the response callback.
        showLoadingDialog("下载中");
        MyHttpUtils.downloadFile(imagepath, new FileCallBack(Constant.path, fliename) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(PhotoActivity555.this, "下载失败");
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(File response, int id) {
                dismissLoadingDialog();
                if (response != null) {
                    // The downloaded file is moved to the target path, and that path is then
                    // handed to SystemUtils.scanFileAsync.
                    response.renameTo(file);
                    ToastUtil.showShort(PhotoActivity555.this, "成功下载到" + file.getAbsolutePath());
                    SystemUtils.scanFileAsync(PhotoActivity555.this, file);
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the forward request code, started from the long-press menu,
        // shows the sent confirmation.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops references to the inflater and adapter and detaches the pager's child views when
        // the screen is destroyed.
        inflater = null;
        adapter = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager  = null;
        }
    }
}
