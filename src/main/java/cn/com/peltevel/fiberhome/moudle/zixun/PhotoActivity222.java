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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.common.view.TouchImageView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.CommentActivity;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.FileSizeUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.progress.ProgressListener;
import cn.com.peltevel.opensource.glide.progress.ProgressModelLoader;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 图片集界面，查看图集
 */
public class PhotoActivity222 extends BaseActivity {

    private TitleView titleView;
    private Handler handler;
    private View bottomView;
    private View topView;
    private TextView desc;
    private Button btn;
    private Dialog dialog;
    private MyAdapter adapter;
    private List<View> list;
    private List<String> imageUrls;
    private String newsId;
    private List<String> urls; //所有图片url集合
    private final List<Response009.AttachList> dataList = new ArrayList<>();
    private List<Response009.AttachList> webImageslist = new ArrayList<>();
    private List<Boolean> openOriList; //对应urls中单个url是否已加载原图的状态集合
    private int newPosition;
    private int mposition;

    private TextView pageIndex;
    private boolean isOpenFromTuJi; // 是否是从资讯图集中打开的
    private FhMenuDialog menuDialog;
    private String share_img;
    private NewInfo newsInfo;
    private boolean requstData;
    private AttachPreviewModel taskPicModel;
    private List<AttachPreviewModel> attachPreviewModels;

    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("targetId", newsId);
            bundle.putString("targetType", "2");
            bundle.putString("userId", userId);
            bundle.putBoolean("showCommentArea", true);
            Intent intent = new Intent(PhotoActivity222.this, CommentListActivity.class);// 评论列表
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
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int setContentViewResId() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        return R.layout.activity_atlas_only;
    }

    private LayoutInflater inflater;
    private View item;
    private ViewPager view_pager;

    public String getTitles() {
        String title = "";
        if (!(dataList == null || dataList.size() == 0)) {
            title = (newPosition + 1) + "/" + dataList.size();
        }
        return title;
    }

    public void setPosition(int position) {
        this.newPosition = position;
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
        handler = new Handler();
        titleView = (TitleView) findViewById(R.id.titleView);
        desc = (TextView) findViewById(R.id.img_desc);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        pageIndex = (TextView) findViewById(R.id.page_index);
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        taskPicModel = getIntent().getParcelableExtra("taskPic");
        if (taskPicModel != null) {
            imageUrls = new ArrayList<>();
            imageUrls.add(taskPicModel.url);
            showData();
        } else {
            attachPreviewModels = getIntent().getParcelableArrayListExtra("taskPics");
            if (attachPreviewModels != null) {
                imageUrls = new ArrayList<>();
                for (AttachPreviewModel attachPreviewModel : attachPreviewModels) {
                    imageUrls.add(attachPreviewModel.url);
                }
                newPosition = getIntent().getExtras().getInt("position", 0);
                mposition = -1;
                showData();
            } else {
                imageUrls = (List<String>) getIntent().getExtras().getSerializable("urls");
                newPosition = getIntent().getExtras().getInt("position", 0);
                boolean isCommentAtlas = getIntent().getExtras().getString("isCommentAtlas", "").equals("isCommentAtlas");
                if (isCommentAtlas) {
                    for (int i = 0; i < imageUrls.size(); i++) {
                        imageUrls.set(i, imageUrls.get(i).replace("/icon", ""));
                    }
                    showData();
                }
                requstData = getIntent().getBooleanExtra("requstData", true);
                isOpenFromTuJi = getIntent().getExtras().getBoolean("isOpenFromTuJi", false);
                newsId = getIntent().getExtras().getString("newsId");
                NotificationCenter.cancelNotification(newsId);
                newPosition = getIntent().getExtras().getInt("position", 0);
                mposition = getIntent().getExtras().getInt("mposition",-1);

                if (titleView != null) {
                    titleView.setBackGround(Color.parseColor("#000000"));
                    titleView.setTitleColor(Color.parseColor("#ffffff"));
                }
                if (titleView != null) {
                    titleView.addLeftDrawableMenu(PhotoActivity222.this, R.drawable.ic_back, 20, 20, onBackClickListener);
                }


                if (requstData) {
                    getPath(newsId);
                } else {
                    showData();
                }
            }
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * 获取单个新闻资讯详情
     */
    private void getPath(String newsId) {
        Request007 request007 = new Request007();
        request007.msgId = "APP180";
        request007.newsId = newsId;
        request007.userId = userId;
        String parm = GsonUtils.toJson(request007);
        LogUtil.i(PhotoActivity222.this, parm);
        MyHttpUtils.post(false, true, this, Servers.server_network_news, parm, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String json) {

                if (json == null) {
                    showData();
                    return;
                }
                LogUtil.i("xxx", json);
                Response009 common = GsonUtils.fromJson(json, Response009.class);
                if (common == null) {
                    showData();
                    return;
                }

                if (0 == common.code) {
                    dataList.clear();
                    if (common.resultMap.attachList != null && common.resultMap.attachList.size() > 0) {
                        dataList.addAll(common.resultMap.attachList);
                    }
                    newsInfo = common.resultMap.newsInfo;
                    if (common.resultMap.titleImage != null && common.resultMap.titleImage.size() > 0) {
                        share_img = common.resultMap.titleImage.get(0);
                    }
                    if (common.resultMap.isNew) {
                        EventBus.getDefault().post(new Event.MainEvent(1));
                    }

                    // 根据是否可以分享、是否可以评论添加右侧菜单
                    if (titleView != null) {
                        titleView.removeAllRightMenu(false);
                    }
                    if (newsInfo.isshare && isOpenFromTuJi) {
                        if (titleView != null) {
                            titleView.addRightDrawableMenu(PhotoActivity222.this, R.drawable.ic_share, 20, 20, onShareClickListeners);
                        }
                    }
                    if (newsInfo.iscomment && isOpenFromTuJi) {
                        if (titleView != null) {
                            titleView.addRightDrawableMenu(PhotoActivity222.this, R.drawable.ic_edit_4, 20, 20, onRightClickListener);
                        }
                    }

                    showData();
                } else if (5 == common.code) {
                    ToastUtil.showShort(common.message);
                }
            }
        });

    }

    private void showEmptyLay(boolean show) {
        if (show) {
            findViewById(R.id.empty_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_lay).setVisibility(View.GONE);
        }
    }

    protected void showData() {
        if (mposition != -1) {
            newPosition = dataList.size() + mposition;
        }
        urls = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            urls.add(ResServer.getAbsResUrl(dataList.get(i).url));
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            urls.addAll(imageUrls);
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            for (String str : imageUrls) {
                dataList.add(new Response009.AttachList(str));
            }
        }


        if (urls == null || urls.size() == 0) {
            showEmptyLay(true);
            ToastUtil.showShort(getResources().getString(R.string.net_error));
            return;
        }

        titleView.setTitle(getTitles());

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        openOriList = new ArrayList<>();

        inflater = LayoutInflater.from(this);

        for (int i = 0; i < urls.size(); i++) {
            item = inflater.inflate(R.layout.ori_pic_item, null);
            list.add(item);
            openOriList.add(false);
        }

        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(newPosition);
        if (taskPicModel == null) {
            pageIndex.setText((newPosition + 1) + "/" + urls.size());
        }
        view_pager.setOnPageChangeListener(new MyListener());

        //当前图片显示描述
        if (dataList != null && dataList.size() > 0 && dataList.size() > newPosition) {
            if (newPosition < 0) {
                newPosition = 0;
            }
            Response009.AttachList attachList = dataList.get(newPosition);
            if (attachList != null && desc != null) {
                if (!MyTextUtils.isEmpty(attachList.descrip)) {
                    desc.setVisibility(View.VISIBLE);
                    if (desc != null) {
                        desc.setText(attachList.descrip);
                    }
                } else {
                    desc.setVisibility(View.GONE);
                }
            }
        } else {
            ToastUtil.showShort(PhotoActivity222.this, "数据异常");
        }
    }

    /**
     * 上部视图，隐藏，与显示
     */
    private boolean show = true;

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

    private class MyAdapter extends PagerAdapter {
        private List<View> mList;

        public MyAdapter(List<View> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = mList.get(position);
            final TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
            final TextView openOriTv = (TextView) view.findViewById(R.id.large_pic);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (urls.size() <= position)
            {
                return mList.get(position);
            }

            image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    List<FhMenuDialog.Menu> menuList = new ArrayList<>();


                    if (urls != null && !TextUtils.isEmpty(urls.get(newPosition))) {
                        final String s;
                        if (urls.get(newPosition).startsWith("http")) {
                            s = urls.get(newPosition);
                        } else {
                            s = ResServer.getAbsResUrl(urls.get(newPosition));
                        }
                        if (attachPreviewModels != null) {
                            taskPicModel = attachPreviewModels.get(newPosition);
                        }

                        if (taskPicModel != null) {
                            menuList.add(new FhMenuDialog.Menu("发送给好友", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    if (!TextUtils.isEmpty(s)) {
                                        RedirectHelper.RedirectFileBean bean = new RedirectHelper.RedirectFileBean(2, s, taskPicModel.content);
                                        RedirectHelper.intoSendSrcForResult(PhotoActivity222.this, bean, RedirectHelper.REDIRECT_REQUEST_CODE);
                                    } else {
                                        ToastUtil.showShort(PhotoActivity222.this, "无效的图片地址");
                                    }
                                }
                            }));
                            menuList.add(new FhMenuDialog.Menu("收藏", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    if (TextUtils.isEmpty(taskPicModel.content)) {
                                        ToastUtil.showShort("收藏失败");
                                    } else {
                                        Chat chat = new Chat();
                                        chat.fileurl = taskPicModel.url;
                                        chat.chatid = BaseUtils.safeParseLong(taskPicModel.attachId);
                                        chat.userid = BaseUtils.safeParseLong(taskPicModel.userId);
                                        chat.username = taskPicModel.userName;
                                        chat.txpic = taskPicModel.userPic;
                                        chat.groupId = -1;
                                        chat.createdate = DateUtil.getCurrentTimeMs();
                                        chat.content = taskPicModel.content;
                                        chat.contenttype = 2;
                                        FavoriteHelper.setFavorite(12, chat, taskPicModel.userName, new FavoriteHelper.FavoriteCallBack() {
                                            @Override
                                            public void onSuccess(String result) {
                                                FavoriteHelper.showFavoriteSuccess(PhotoActivity222.this);
                                            }

                                            @Override
                                            public void onFailed() {
                                                ToastUtil.showShort("收藏失败");
                                            }
                                        });

                                    }
                                }
                            }));
                            menuList.add(new FhMenuDialog.Menu("保存图片", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    downloadImg(s);
                                }
                            }));
                        } else {
                            menuList.add(new FhMenuDialog.Menu("保存图片", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    downloadImg(s);
                                }
                            }));
                            menuList.add(new FhMenuDialog.Menu("发送给好友", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (menuDialog.isShowing()) {
                                        menuDialog.dismiss();
                                    }
                                    if (!TextUtils.isEmpty(s)) {
                                        RedirectHelper.intoSendSrcForResult(PhotoActivity222.this, s, RedirectHelper.REDIRECT_REQUEST_CODE);
                                    } else {
                                        ToastUtil.showShort(PhotoActivity222.this, "无效的图片地址");
                                    }
                                }
                            }));
                        }


                        menuDialog = FhMenuDialog.newInst(PhotoActivity222.this.context)
                                .addMenus(menuList)
                                .startShow();
                        final String url = s;
                        QRUtils.parseImage(PhotoActivity222.this.context, url, new QRUtils.IParseCallback() {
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
                    } else {
                        return false;
                    }

                    return true;
                }
            });

            if (urls.size() > position) {
                String url = null;
                if (openOriList.get(position)) {
                    url = getOriPicUrl(urls.get(position));
                } else {
                    url = urls.get(position);
                }

                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http")) {
                        if (url.toLowerCase().endsWith(".gif")) {
                            Glide.with(PhotoActivity222.this)
                                    .load(url)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_banner)
                                    .into(image);
                        } else {
                            final boolean dialogShown = newPosition == position;
                            if (dialogShown) {
                                showLoadingDialog();
                            }
							Glide.with(PhotoActivity222.this)
									 .load(url)
									 .placeholder(R.drawable.default_banner)
									 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
									 .error(R.drawable.ic_nopic_big)
									 .into(new SimpleTarget<GlideDrawable>() {
										 @Override public void onResourceReady(final GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
											 if (dialogShown) dismissLoadingDialog();
											 image.setImageDrawable(glideDrawable);
										 }

										 @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
											 super.onLoadFailed(e, errorDrawable);
											 if (dialogShown) dismissLoadingDialog();
										 }
									 });
                        }
                    } else {
                        if (url.toLowerCase().endsWith(".gif")) {
                            Glide.with(PhotoActivity222.this)
                                    .load(ResServer.getAbsResUrl(url, !UserSession.session().hasCompanyInfo()))
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_banner)
                                    .into(image);
                        } else {
                            final boolean dialogShown = newPosition == position;
                            if (dialogShown) {
                                showLoadingDialog();
                            }

                            Glide.with(PhotoActivity222.this)
                                    .load(ResServer.getAbsResUrl(url, UserSession.session().hasCompanyInfo()?false:true))
                                    .placeholder(R.drawable.default_banner)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .error(R.drawable.ic_nopic_big)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(final GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            if (dialogShown) dismissLoadingDialog();
                                            image.setImageDrawable(glideDrawable);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (dialogShown) dismissLoadingDialog();
                                        }
                                    });


                        }
                    }
                }
            }


            final String oriUrl = hasOriPicUrl(urls.get(position)) ? (openOriList.get(position) ? null : getOriPicUrl(urls.get(position))) : null;

            if (oriUrl != null) {
                openOriTv.setVisibility(View.VISIBLE);
                getOriPicSize(oriUrl, openOriTv);

                openOriTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String s;
                        if (urls.get(position).startsWith("http")) {
                            s = oriUrl;
                        } else {
                            s = ResServer.getAbsResUrl(oriUrl, !UserSession.session().hasCompanyInfo());
                        }

                        Glide.with(PhotoActivity222.this).using(new ProgressModelLoader(new ProgressListener() {
                            private long lastPercent;
                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                if (contentLength <= 0) return;
                                final long percent = bytesRead * 100 / contentLength;
                                if(percent - lastPercent >= 1)
                                {
                                    lastPercent = percent;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openOriTv.setText(percent+"%");
                                        }
                                    });
                                }
                            }
                        })).load(s)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .dontAnimate()
                                .error(R.drawable.ic_nopic_big)
                                .into(new SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                              openOriTv.setVisibility(View.GONE);
                                              image.setImageBitmap(BitmapUtil.getMaxSupportedBitmap(resource));
                                          }
                                      }

                                );
                        openOriList.set(position, true);
                    }
                });
            } else {
                openOriTv.setVisibility(View.GONE);
                openOriTv.setOnClickListener(null);
            }

            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(final int position) {
            pageIndex.setText((position + 1) + "/" + urls.size());
            setPosition(position);
            titleView.setTitle(getTitles());

            if (MyTextUtils.isEmpty(dataList.get(position).descrip)) {
                if (desc != null) {
                    desc.setVisibility(View.GONE);
                }
            } else {
                if (desc != null) {
                    desc.setVisibility(View.VISIBLE);
                }
                desc.setText(dataList.get(position).descrip);
            }
        }
    }

    /***
     * @param url 判断是否带有原图地址
     */
    public static boolean hasOriPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("@");
    }

    /***
     * @param url 获取原图url
     */
    public static String getOriPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf("@");
        if (index != -1) {
            url = url.substring(0, index);
        }
        return url;
    }

    private void sendToQuanzi(String url) {
    }

    /**
     * 填充大图按钮信息
     */
    public static void getOriPicSize(String url, final TextView tv) {
        if (TextUtils.isEmpty(url))
            return;

        String infoUrl = OSSAndroidUpload.getImageInfoUrl(url);
        MyHttpUtils.get(false, infoUrl, "", OSSAndroidUpload.ImageSize.class, new MyHttpUtils.SucessCallback<OSSAndroidUpload.ImageSize>() {
            @Override
            public void success(OSSAndroidUpload.ImageSize object) {
                if (object != null) {
                    tv.setText("查看原图 " + FileSizeUtil.FormetFileSize(object.FileSize.value));
                }
            }
        });
    }

    /**
     * 下载图片
     */
    protected void downloadImg(String imagepath) {
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort("网络不给力，请稍后再试");
            return;
        }
        if (hasOriPicUrl(imagepath)) {
            imagepath = getOriPicUrl(imagepath);
        }
        final String fliename = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
        File file = new File(Constant.path + fliename);
        if (file.exists()) {
            ToastUtil.showShort(PhotoActivity222.this, "该图片已经下载了");
            return;
        }
        MyHttpUtils.downloadFile(imagepath, new FileCallBack(Constant.path, fliename) {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(PhotoActivity222.this, "网络不给力，请稍后再试");
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                Toast.makeText(PhotoActivity222.this, "成功下载到" + Constant.path, Toast.LENGTH_LONG).show();
                fileScan(Constant.path + fliename);
            }

        });

    }

    /**
     * 刷新图库
     */
    public void fileScan(String path) {
        CommentActivity.imagePathList.add(path);
        File file = new File(path);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        inflater = null;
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
        MyHttpUtils.cancelRequests(PhotoActivity222.this);

    }

    /**
     * Recycle the bitmap shown by the ImageView
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private Dialog dlgShowShare;

    private void showShareDialog() {
        if (dlgShowShare == null) {
            dlgShowShare = new Dialog(PhotoActivity222.this,
                    R.style.Theme_Light_NoTitle_Dialog);

            Window win = dlgShowShare.getWindow();
            win.getDecorView().setPadding(DensityUtils.dip2px(this, 14), 0,
                    DensityUtils.dip2px(this, 14), 0);

            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);

            View view = LayoutInflater.from(PhotoActivity222.this).inflate(
                    R.layout.dialog_share, null);
            view.findViewById(R.id.lay_share_qq).setOnClickListener(
                    onShareClickListener);
            view.findViewById(R.id.lay_share_quanzi).setOnClickListener(
                    onShareClickListener);

            view.findViewById(R.id.lay_share_weixin).setOnClickListener(
                    onShareClickListener);
            view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(
                    onShareClickListener);
            dlgShowShare.setContentView(view);
            dlgShowShare.setCanceledOnTouchOutside(true);
            dlgShowShare.setCancelable(true);
        }
        dlgShowShare.show();
    }


    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetUtils.hasNetwork(PhotoActivity222.this)) {
                ToastUtil.showShort(PhotoActivity222.this, R.string.net_error);
                dlgShowShare.dismiss();
                return;
            }

            ShareSDK.initSDK(PhotoActivity222.this);

            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();

            // 先设置企业圈数据
            quanziModel.targetType = 1; //图集
            quanziModel.targetSubType = newsInfo.type;
            quanziModel.isAtlas = true;
            quanziModel.targetId = newsId;
            quanziModel.targetCategory = newsInfo.categoryId;
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;

            boolean isCompany = UserSession.session().hasCompanyInfo();
            shareModel.setText(newsInfo.digest);
            shareModel.setTitle(newsInfo.title);
            shareModel.setUrl(Servers.share_url + newsId);
            if (!MyTextUtils.isEmpty(share_img)) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, isCompany ? false : true));
            }

            // 需要设置分享平台独有的数据
            shareModel.quanziModel = quanziModel;

            switch (v.getId()) {
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(PhotoActivity222.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, PhotoActivity222.this);
                    break;
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, PhotoActivity222.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    // 分享朋友圈
                    ShareUtil.WechatMoments(shareModel, PhotoActivity222.this);
                    break;
                default:
                    break;
            }
            dlgShowShare.dismiss();

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }


}
