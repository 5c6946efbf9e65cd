/*
 * Shows one news item's picture atlas as a swipeable full-screen gallery with a comment toolbar.
 * initView reads the news id and start positions from the intent, then getPath posts a request
 * whose reply fills dataList, the vote and favorite state and the toolbar before showData builds
 * one page view per URL and hands them to MyAdapter on the ViewPager. Each page loads its picture
 * with Glide, can swap in an original-size version, and offers save, send and QR actions on long
 * press; a tap toggles the top and bottom bars. The title menu opens MoreMenuUI, whose handler
 * shares, saves the current page or adds or removes the favorite, keeping favId in step.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.common.view.TouchImageView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.CommentActivity;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentToolBar;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.progress.ProgressListener;
import cn.com.peltevel.opensource.glide.progress.ProgressModelLoader;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OnlyAtlasActivity extends BaseActivity {
    private TextView desc;
    private View topView;
    private View bottomView;
    private LayoutInflater mInflater;
    private View infoLayout;
    private Button btn;
    private String newsId;
    private TextView pageSize;
    /**
     * True while the top and bottom bars are on screen; showTopAndBottom flips it, and both
     * instantiateItem and the page tap handler read it to decide whether the original-size button
     * may appear.
     */
    private boolean show = true;
    /**
     * newPosition is the page currently shown and the page the pager opens on; mposition comes
     * from the intent as an index into the extra image URLs and stays -1 when the caller gives
     * none.
     */
    private int mposition, newPosition;
    private View item;
    private List<View> mList;
    private TitleView titleView;
    private MyAdapter adapter;
    private CommentToolBar commentToolBar;
    private boolean zan;
    private Dialog dialog;
    /**
     * Server attachments followed by one entry per extra intent URL; after showData it lines up
     * index for index with urls, so a pager position also finds that page's description here.
     */
    private final List<Response009.AttachList> dataList = new ArrayList<Response009.AttachList>();
    private List<Response009.AttachList> webImageslist = new ArrayList<>();
    private NewInfo newsinfo;
    private String share_img;
    /**
     * Absolute picture URLs, one per pager page, rebuilt from dataList and imageUrls on each
     * showData call.
     */
    private List<String> urls;
    private int zang_count;
    private Handler handler;
    /**
     * One flag per page, true once that page shows its original-size picture or has no original
     * variant; because page views are re-instantiated, this list is what remembers the choice.
     */
    private List<Boolean> openOriList;
    /**
     * Extra picture URLs passed in the intent under "urls"; showData appends them after the server
     * attachments.
     */
    private List<String> imageUrls;
    private MoreMenuUI moreOperUI;
    /**
     * Favorite record id from the server; empty or null means not a favorite, which decides
     * whether the menu offers add or remove.
     */
    private String favId;
    private boolean isOpenFromTuJi;
    private ViewPager view_pager;
    public String userId;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_atlas;
    }
    /**
     * Builds the "current/total" page label from the one-based position, e.g. newPosition 1 with 5
     * entries gives "2/5"; an empty list gives "".
     */
    public String getTitles() {
        return dataList == null || dataList.size() == 0 ? "" : newPosition + 1 + "/" + dataList.size();
    }
    private void showEmptyLay(boolean display) {
        View view = findViewById(R.id.empty_lay);
        if (display) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position) {
        newPosition = position;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // The user id is read once here and sent with the atlas request, the comment list extras
        // and the vote request.
        userId=MyApplication.getApplication().getUserId_2();
        handler = new Handler();
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle("资讯");
        pageSize = (TextView) findViewById(R.id.pageSize);
        desc = (TextView) findViewById(R.id.img_desc);
        topView = findViewById(R.id.topView);
        bottomView = findViewById(R.id.bottom_info);
        infoLayout = findViewById(R.id.info_des_layout);
        commentToolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        commentToolBar.setTranslucentToolBar();
        commentToolBar.setActivity(this);
        // getExtras() must be non-null here, so callers must always start this screen with extras;
        // the other keys fall back to their defaults when absent.
        imageUrls = (List<String>) this.getIntent().getExtras().getSerializable("urls");
        isOpenFromTuJi = getIntent().getExtras().getBoolean("isOpenFromTuJi", false);
        newsId = getIntent().getExtras().getString("newsId");
        NotificationCenter.cancelNotification(newsId);
        newPosition = getIntent().getExtras().getInt("position", 0);
        mposition = getIntent().getExtras().getInt("mposition", -1);
        // Kept unchanged and passed into the RueDuEvent and ZanEvent posted here and into the
        // comment list screen's extras.
        mOriginZixunPos = this.getIntent().getExtras().getInt("position2", -1);
        commentToolBar.setNewsId(newsId,newPosition);
        commentToolBar.setTargetType("2");
        if (titleView != null) {
            titleView.setTitle("资讯");
            titleView.setBackGround(Color.parseColor("#000000"));
            titleView.setTitleColor(Color.parseColor("#ffffff"));
            titleView.removeAllLeftMenu(false);
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
        // Content is shown only after getPath's reply, because showData needs the server
        // attachments counted first to place the start page.
        getPath(newsId);
        EventBus.getDefault().post(new Event.PushEvent(1));
    }

    @Override
    protected void initData() {
    }

    /**
     * Posts an APP180 request for this news id and, on code 0, copies attachments, vote, favorite,
     * comment count and share image into fields and the toolbar before calling showData to build
     * the pages.
     */
    private void getPath(final String newsId) {
        Request007 request007 = new Request007();
        request007.msgId = "APP180";
        request007.newsId = newsId;
        request007.userId=userId;
        String requestString = GsonUtils.toJson(request007);
        LogUtil.i(this, requestString);
        MyHttpUtils.post(false, true, this, Servers.server_network_news, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // With no body or an unparsable body showData still runs, so pictures passed in
                // the intent can be shown without server data.
                if (result == null) {
                    showData();
                } else {
                    Response009 common = GsonUtils.fromJson(result, Response009.class);
                    if (common == null) {
                        showData();
                    } else {
                        if (common.code == 0) {
                            EventBus.getDefault().post(new Event.RueDuEvent(mOriginZixunPos, newsId));
                            // Cleared before refilling so a repeated reply does not duplicate
                            // pages.
                            dataList.clear();
                            if (!common.resultMap.newsInfo.isView) {
                                EventBus.getDefault().post(new Event.PushEvent(1));
                            }
                            if (common.resultMap.attachList != null && common.resultMap.attachList.size() > 0) {
                                dataList.addAll(common.resultMap.attachList);
                            }
                            newsinfo = common.resultMap.newsInfo;
                            zan = common.resultMap.isVote;
                            favId = common.resultMap.favoritesId;
                            // votecount arrives as a string and is parsed here to feed the
                            // toolbar's vote counter.
                            zang_count = Integer.parseInt(newsinfo.votecount);
                            commentToolBar.setCommentCount(common.resultMap.count);
                            commentToolBar.setZaned(zan);
                            commentToolBar.setZanCount(zang_count);
                            if (common.resultMap.titleImage != null && common.resultMap.titleImage.size() > 0) {
                                share_img = common.resultMap.titleImage.get(0);
                            }
                            if (common.resultMap.isNew) {
                                EventBus.getDefault().post(new Event.MainEvent(1));
                            }
                            // The right menu is cleared before the share icon is added so repeated
                            // replies leave exactly one icon.
                            if (titleView != null) {
                                titleView.removeAllRightMenu(false);
                            }
                            if (titleView != null) {
                                titleView.addRightDrawableMenu(OnlyAtlasActivity.this, R.drawable.ic_menu, 20, 20, onShareClickListeners);
                            }
                            // Commenting is enabled only when the server allows comments and the
                            // screen was opened from the atlas flag; otherwise the toolbar stays
                            // disabled.
                            if (newsinfo.iscomment&&isOpenFromTuJi) {
                                commentToolBar.setToolBarEnable(true);
                            } else {
                                commentToolBar.setToolBarEnable(false);
                            }
                            showData();
                        } else if (5 == common.code) {
                            ToastUtil.showShort(common.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * Merges server and intent pictures into urls and dataList, picks the start page, inflates one
     * view per URL, attaches MyAdapter and fills the description for the start page.
     */
    protected void showData() {
        // mposition indexes the intent URLs, which come after the server pictures, so it is
        // shifted by the server count taken before the append below; e.g. 3 attachments and
        // mposition 1 give newPosition 4, the second intent picture.
        if (mposition != -1) {
            newPosition = mposition + dataList.size();
        }
        urls = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            urls.add(ResServer.getAbsResUrl(dataList.get(i).url, !UserSession.session().hasCompanyInfo()));
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            urls.addAll(imageUrls);
        }
        // Placeholder entries built from the intent URLs keep dataList the same length as urls, so
        // page-change lookups by position stay in range.
        if (imageUrls != null && imageUrls.size() > 0) {
            for (String url : imageUrls) {
                dataList.add(new Response009.AttachList(url));
            }
        }
        // No pictures at all means nothing to page through: the empty layout and a network error
        // toast are shown instead.
        if (urls == null || urls.size() == 0) {
            showEmptyLay(true);
            ToastUtil.showShort(getResources().getString(R.string.net_error));
            return;
        }
        pageSize.setText(getTitles());
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        view_pager.setOffscreenPageLimit(0);
        mList = new ArrayList<View>();
        openOriList = new ArrayList<>();
        mInflater = LayoutInflater.from(this);
        // Every page view is inflated up front and kept in mList with openOriList starting false;
        // the adapter hands out these same views rather than inflating on demand.
        for (int i = 0; i < urls.size(); i++) {
            item = mInflater.inflate(R.layout.ori_pic_item, null);
            mList.add(item);
            openOriList.add(false);
        }
        adapter = new MyAdapter(mList);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(newPosition);
        view_pager.setOnPageChangeListener(new MyListener());
        commentToolBar.displayToolBar();
        // Guards the description lookup below; the pager has already been set up, so only the text
        // is skipped.
        if (dataList == null || dataList.size() <= 0 || dataList.size() <= newPosition) {
            ToastUtil.showShort(OnlyAtlasActivity.this, "数据异常");
            return;
        }
        // Negative positions are clamped to the first page before indexing.
        if (newPosition < 0) {
            newPosition = 0;
        }
        Response009.AttachList image = dataList.get(newPosition);
        if (image != null) {
            if (bottomView == null) {
                return;
            }
            // An empty description clears the text but leaves the bottom bar's visibility as it
            // was.
            if (MyTextUtils.isEmpty(image.descrip)) {
                desc.setText("");
            } else {
                bottomView.setVisibility(View.VISIBLE);
                if (desc != null) {
                    desc.setText(image.descrip);
                }
            }
        }

    }

    /**
     * Slides the top bar up by its own measured height and the bottom bar down by its own, or back
     * to zero offset, then flips show; e.g. a 120px top bar moves to -120.
     */
    protected void showTopAndBottom() {
        if (show) {
            ViewPropertyAnimator.animate(topView).translationY(-topView.getMeasuredHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getMeasuredHeight());
        } else {
            ViewPropertyAnimator.animate(topView).translationY(0);
            ViewPropertyAnimator.animate(bottomView).translationY(0);
        }
        show = !show;
    }

    /**
     * Pager adapter over the prebuilt page views; each page's contents are bound on every
     * instantiate, so listeners capture that position and URL.
     */
    private class MyAdapter extends PagerAdapter {

        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mList and is bound again when the page comes
            // back.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Binds the picture, the original-size button and the tap, long-press and button handlers
         * for one page, then attaches its prebuilt view to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View rootView = mList.get(position);
            final TouchImageView image = (TouchImageView) rootView.findViewById(R.id.image);
            final TextView ori_btn = (TextView) rootView.findViewById(R.id.large_pic);
            // A position without a URL gets its bare view so the pager still has an object for
            // that page.
            if (urls.size() <= position) {
                container.removeView(mList.get(position));
                container.addView(mList.get(position));
                return mList.get(position);
            }
            final String currentUrl = urls.get(position);
            // isOriUrl tells whether the URL has an original-size variant, and oriUrl is that
            // variant's address as computed by PhotoActivity222.
            final boolean isOriUrl = PhotoActivity222.hasOriPicUrl(currentUrl);
            final String oriUrl = PhotoActivity222.getOriPicUrl(urls.get(position));

            // without an original-size variant the current picture already counts as the original
            if (!isOriUrl) {
                openOriList.set(position, true);
            }
            if (!TextUtils.isEmpty(currentUrl)) {
                Glide.with(OnlyAtlasActivity.this).load(openOriList.get(position) ? oriUrl : currentUrl).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
            }
            // While the original is not shown, the button and oriUrl are handed to
            // PhotoActivity222.getOriPicSize; otherwise the button is hidden.
            if (!openOriList.get(position)) {
                PhotoActivity222.getOriPicSize(oriUrl, ori_btn);
            } else {
                ori_btn.setVisibility(View.GONE);
            }
            // The button shows only when the bars are hidden, an original exists and it is not yet
            // open; e.g. show false, isOriUrl true, flag false gives VISIBLE, and any other
            // combination gives GONE.
            if ((show || !isOriUrl) || openOriList.get(position)) {
                ori_btn.setVisibility(View.GONE);
            } else {
                ori_btn.setVisibility(View.VISIBLE);
            }

            // Long press opens a save and send menu at once; QR decoding runs afterwards and can
            // add a third entry to the still-open dialog.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<FhMenuDialog.Menu> list = new ArrayList<>();
                    list.add(new FhMenuDialog.Menu("保存图片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each menu action dismisses the shared dialog first, since the
                            // listener reaches it through the menuDialog field assigned below.
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            if (urls != null) {
                                downloadImg(currentUrl);
                            }
                        }
                    }));
                    list.add(new FhMenuDialog.Menu("发送给好友", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            if (!TextUtils.isEmpty(currentUrl)) {
                                RedirectHelper.intoSendSrcForResult(OnlyAtlasActivity.this, currentUrl, RedirectHelper.REDIRECT_REQUEST_CODE);
                            } else {
                                ToastUtil.showShort(OnlyAtlasActivity.this, "无效的图片地址");
                            }
                        }
                    }));
                    menuDialog = FhMenuDialog.newInst(context).addMenus(list).startShow();
                    // The QR item is added only if decoding returned text and the same dialog is
                    // still showing, so a late result never reopens a closed menu.
                    QRUtils.parseImage(context, currentUrl, new QRUtils.IParseCallback() {
                        @Override
                        public void callbak(final String result) {
                            if (!TextUtils.isEmpty(result)) {
                                if (menuDialog != null && menuDialog.isShowing()) {
                                    menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (menuDialog != null && menuDialog.isShowing()) {
                                                menuDialog.dismiss();
                                            }
                                            CaptureResult.handleResult(context, result);
                                        }
                                    }));
                                }
                            }
                        }
                    });
                    return true;
                }
            });

            // A tap toggles the bars first, so show already holds the new state when the button is
            // shown or hidden for this page.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTopAndBottom();
                    if (!openOriList.get(position)) {
                        if (!show && PhotoActivity222.hasOriPicUrl(urls.get(position))) {
                            showOriBtn(true, position);
                        } else {
                            showOriBtn(false, position);
                        }
                    }
                }
            });

            ori_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A GIF original is loaded as an animation straight into the image, without a
                    // progress display.
                    if (oriUrl.endsWith(".gif")) {
                        Glide.with(OnlyAtlasActivity.this).load(oriUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_banner).into(image);
                    } else {
                        Glide.with(OnlyAtlasActivity.this).using(new ProgressModelLoader(new ProgressListener() {

                            private long lastPercent;

                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                // Without a known content length no percentage can be computed, so
                                // progress is not reported.
                                if (contentLength <= 0) {
                                    return;
                                }
                                // e.g. 512000 of 2048000 bytes gives 25; the text is updated only
                                // when the value has gained at least one point, limiting UI posts.
                                final long percent = 100L * bytesRead / contentLength;
                                if (percent - lastPercent >= 1) {
                                    lastPercent = percent;
                                    // The text change is posted to the main thread because views
                                    // must be changed there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ori_btn.setText(percent + "%");
                                            if (percent == 100) {
                                            }
                                        }
                                    });
                                }
                            }

                        })).load(oriUrl).placeholder(R.drawable.default_banner).into(new SimpleTarget<GlideDrawable>() {
                            // The finished original replaces the picture directly and the
                            // percentage button is hidden.
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                ori_btn.setVisibility(View.GONE);
                                image.setImageDrawable(drawable);
                            }
                        });

                        // The flag is set when the load starts, so a page re-instantiated later
                        // loads the original URL directly.
                        openOriList.set(position, true);
                    }
                }
            });
            // The view may still be attached from an earlier instantiate, and adding a view that
            // already has a parent throws, so it is removed first.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }
    }

    /**
     * Finds the button inside the prebuilt view of that page, so it works whether or not the page
     * is currently attached.
     */
    private void showOriBtn(boolean display, int position) {
        TextView ori_btn = (TextView) mList.get(position).findViewById(R.id.large_pic);
        if (display) {
            ori_btn.setVisibility(View.VISIBLE);
        } else {
            ori_btn.setVisibility(View.GONE);
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Updates the position, the page label and the description; the dataList lookup relies on
         * it matching urls index for index.
         */
        @Override
        public void onPageSelected(int position) {
            setPosition(position);
            pageSize.setText(getTitles());
            if (MyTextUtils.isEmpty(dataList.get(position).descrip)) {
                if (bottomView != null) {
                    desc.setText("");
                }
            } else {
                if (bottomView != null) {
                    bottomView.setVisibility(View.VISIBLE);
                }
                desc.setText(dataList.get(position).descrip);
            }
        }

    }

    /**
     * Saves a picture under Constant.path, preferring its original-size URL; a file of the same
     * name already there is reported and not downloaded again.
     */
    protected void downloadImg(String imagepath) {
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort(this, R.string.net_error);
        } else {
            String lastPath = PhotoActivity222.hasOriPicUrl(imagepath) ? PhotoActivity222.getOriPicUrl(imagepath) : imagepath;
            // The file name is the text after the last slash, e.g. ".../img/a.jpg" gives "a.jpg",
            // so two URLs ending in the same name share one file.
            final String fliename = lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.length());
            File file = new File(Constant.path + fliename);
            if (file.exists()) {
                ToastUtil.showShort(this, "该图片已经下载了");
            } else {
                MyHttpUtils.downloadFile(lastPath, new FileCallBack(Constant.path, fliename) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtil.showShort(OnlyAtlasActivity.this, "下载失败");
                    }

                    @Override
                    public void onResponse(File response, int i) {
                        ToastUtil.showShort(OnlyAtlasActivity.this, "成功下载到" + Constant.path + "目录下");
                        // The finished file is registered so it is listed like other saved images.
                        fileScan(Constant.path + fliename);
                    }
                });
            }
        }
    }

    /**
     * Appends the path to CommentActivity's static imagePathList and asks the media scanner to
     * index the file so galleries can list it.
     */
    public void fileScan(String filename) {
        CommentActivity.imagePathList.add(filename);
        File file = new File(filename);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Drops view and data references and cancels this activity's pending HTTP requests so no reply
     * reaches the torn-down views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        mInflater = null;
        bottomView = null;
        item = null;
        if (dataList != null) {
            dataList.clear();
        }
        adapter = null;
        topView = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
        ActivityCollector.removeActivity(this);
        MyHttpUtils.cancelRequests(this);
    }

    /**
     * Recycles the bitmap behind an ImageView's BitmapDrawable; the view must not draw that
     * drawable afterwards, because drawing a recycled bitmap fails.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bmpDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Shared by the long-press menu and its QR callback, which check it is still showing before
     * touching it.
     */
    private FhMenuDialog menuDialog;
    /**
     * Opens the comment list for this news with the comment area hidden, passing the id, type "2",
     * user id and the origin position.
     */
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("targetId", newsId);
            bundle.putString("targetType", "2");
            bundle.putString("userId",userId);
            bundle.putBoolean("showCommentArea", false);
            bundle.putInt("position", mOriginZixunPos);
            Intent intent = new Intent(OnlyAtlasActivity.this, CommentListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    public View.OnClickListener onShareClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };

    /**
     * Builds MoreMenuUI once and refreshes its favorite, share and inner-share state on every
     * show; the menu icon that calls this is added only after a code 0 reply, so newsinfo is set
     * by then.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreMenuUI(this, true, onShareClickListener);
        }
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
        if (newsinfo.isshare&&isOpenFromTuJi) {
            moreOperUI.setShowShare(true);
        }
        moreOperUI.setInnerShare(newsinfo.isinnershare);
        moreOperUI.show();
    }

    /**
     * Handles every MoreMenuUI item: builds one ShareModel from newsinfo, then branches on the
     * tapped view id, and always dismisses the menu afterwards.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network every action is refused and the menu closed before any share model
            // is built.
            if (!NetUtils.hasNetwork(OnlyAtlasActivity.this)) {
                ToastUtil.showShort(OnlyAtlasActivity.this, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            ShareSDK.initSDK(OnlyAtlasActivity.this);
            ShareModel model = new ShareModel();
            boolean hasCompanyInfo = UserSession.session().hasCompanyInfo();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 1;
            quanziModel.targetSubType = newsinfo.type;
            quanziModel.isAtlas = true;
            quanziModel.targetId = newsId;
            quanziModel.targetCategory = newsinfo.categoryId;
            quanziModel.title = newsinfo.title;
            quanziModel.digest = newsinfo.digest;
            model.setText(newsinfo.digest);
            model.setTitle(newsinfo.title);
            // The share link is the server share URL with the news id appended.
            model.setUrl(Servers.share_url + newsId);
            if (!MyTextUtils.isEmpty(share_img)) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !hasCompanyInfo);
                model.setImageUrl(ResServer.getAbsResUrl(share_img, !hasCompanyInfo));
            }
            model.quanziModel = quanziModel;
            switch (v.getId()) {
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(OnlyAtlasActivity.this, model, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(model, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(model, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(model, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_save:
                    // Saves the page currently shown in the pager, not the start page.
                    if (urls != null && urls.size() > 0) {
                        downloadImg(urls.get(view_pager.getCurrentItem()));
                    }
                    break;
                case R.id.lay_favorite:
                    OnlyAtlasActivity.this.showLoadingDialog();
                    FavoriteHelper.setFavorite(1, newsId, newsinfo.title, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String newFavId) {
                            OnlyAtlasActivity.this.dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(OnlyAtlasActivity.this);
                            // Storing the new id makes the next showShareDialog offer removal
                            // instead of adding.
                            favId = newFavId;
                        }

                        @Override
                        public void onFailed() {
                            OnlyAtlasActivity.this.dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_delfavorite:
                    OnlyAtlasActivity.this.showLoadingDialog();
                    FavoriteHelper.deleteFavorite(false, OnlyAtlasActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favoriteId) {
                            OnlyAtlasActivity.this.dismissLoadingDialog();
                            // Clearing favId switches the menu back to offering add.
                            favId = null;
                            ToastUtil.showShort(OnlyAtlasActivity.this, "收藏取消成功");
                        }

                        @Override
                        public void onFailed() {
                            OnlyAtlasActivity.this.dismissLoadingDialog();
                        }
                    });
                    break;
            }
            moreOperUI.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the send and share redirects started on this screen are handed to
        // RedirectHelper.
        RedirectHelper.handleRedirectResult(OnlyAtlasActivity.this, requestCode, resultCode, data);
    }
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private int mOriginZixunPos = -1;
    /**
     * Posts an APP010 vote request for this news; on code 0 it marks the item voted and posts a
     * ZanEvent with the origin position, otherwise it shows the server message.
     */
    private void requestData3() {
        Request009 request009 = new Request009();
        request009.msgId = "APP010";
        request009.userId = userId;
        request009.newsId = newsId;
        final String requestString = gson.toJson(request009);
        RequestCall requestCall = MyHttpUtils.post(true, false, OnlyAtlasActivity.this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            zan = true;
                            EventBus.getDefault().post(new Event.ZanEvent(mOriginZixunPos, newsId));
                        } else {
                            ToastUtil.showShort(OnlyAtlasActivity.this, response.message);
                        }
                    }
                }
            }
        });
        // The returned call is kept in project alongside any earlier vote calls.
        project.add(requestCall);
    }

    private List<RequestCall> project = new ArrayList<>();
}
