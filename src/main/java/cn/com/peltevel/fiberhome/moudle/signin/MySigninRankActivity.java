/*
 * Shows the user's weekly sign-in screen. On load it sets the avatar from the Personal passed in
 * the Intent and posts a week request whose reply fills the week label, the broken-line chart and
 * the background picture. Tapping the top area opens SelectImageActivity. A picPath that later
 * arrives through onNewIntent is uploaded with FileUploadUtils, and on upload success the
 * resulting path is sent in a SET_SIGN_PIC request. When that request succeeds, the picture
 * becomes the background and an Event.SinkRankEvent carrying it is posted on EventBus.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.SET_SIGN_PIC;
import cn.com.peltevel.fiberhome.http.request.SignWeekRequest;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.http.response.SignWeekResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadBean;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadUtils;
import cn.com.peltevel.fiberhome.moudle.me.SelectImageActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.NumberUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

/**
 * 签到排名图片
 */
public class MySigninRankActivity extends BaseActivity {
    private ImageView iv_bg;
    private AvatarTextImageView my_icon;
    private static final String PAGE_URL = "file:///android_asset/sign/index.html";
    private BrokenLineView brokenlineview;
    private TextView tv_week;
    private RelativeLayout bg_topview;
    /**
     * Created by initFileUpload during initData, so uploadPicture depends on initData having
     * already run.
     */
    FileUploadUtils<FileUploadBean.PictureFileUploadBean> mFileUpload;
    private View view_default;

    /**
     * Read from the "personal" extra in initData; if it is absent this stays null and the avatar
     * is left untouched.
     */
    private GetSignRankingsResponse.Personal personal;

    /**
     * The extra key "personal" must match the key initData reads with getSerializableExtra.
     */
    public static void startActivity(Context context, GetSignRankingsResponse.Personal personal) {
        Intent mIntent = new Intent(context, MySigninRankActivity.class);
        mIntent.putExtra("personal", personal);
        context.startActivity(mIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The path is passed to uploadPicture without a null check.
        String picPath = intent.getStringExtra("picPath");
        uploadPicture(picPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onActivityDestroyed in onDestroy so SignActivityManager only holds this
        // activity while it is alive.
        SignActivityManager.getInstance().onActivityCreated(this);
        StatusBarCompat.setTitleStatus(this, titleView);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_signin_rank_my;
    }

    @Override
    protected void initView() {
        view_default = getViewById(R.id.view_default);
        iv_bg = (ImageView) getViewById(R.id.iv_bg);
        my_icon = (AvatarTextImageView) getViewById(R.id.my_icon);
        bg_topview = (RelativeLayout) getViewById(R.id.bg_topview);
        tv_week = (TextView) getViewById(R.id.tv_week);
        brokenlineview = (BrokenLineView) getViewById(R.id.brokenlineview);
        bg_topview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 5 is passed through as given; a "picPath" extra later received in
                // onNewIntent is what starts the upload.
                SelectImageActivity.startActivity(MySigninRankActivity.this, 5);
            }
        });
    }

    @Override
    protected void initData() {
        personal = (GetSignRankingsResponse.Personal) getIntent().getSerializableExtra("personal");
        if (personal != null) {
            // A thumbnail of personal.txpic is loaded, with ic_default_avatar as the fallback and
            // personal.name also handed to the view.
            my_icon.setImage(context, ResServer.getUserHeadThumbnail(personal.txpic), R.drawable.ic_default_avatar, 4, personal.name, 16);
        }
        // The week request is sent before the upload helper exists, but that request does not use
        // mFileUpload.
        requestWeekData();
        initFileUpload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SignActivityManager.getInstance().onActivityDestroyed(this);
    }

    /**
     * 上传图片
     */
    private void uploadPicture(String picPath) {
        String suffix = FileUploadUtils.getFileSuffix(picPath);
        // The destination path is built from the local file's suffix, so the uploaded object keeps
        // the same extension.
        String destPath = getQuestionPicOssPath(suffix);
        FileUploadBean.PictureFileUploadBean uploadBean = new FileUploadBean.PictureFileUploadBean(picPath, destPath, false);
        // Queuing the bean starts the upload; its outcome arrives in the callbacks set up in
        // initFileUpload.
        mFileUpload.addToList(uploadBean);
        // This dialog is closed either by the upload's onError or by the SET_SIGN_PIC request's
        // onFinish.
        showLoadingDialog();
    }


    /**
     * Builds "party/temp/" plus a sequence number from FileUpload.get20SeqNum and then the suffix,
     * which is appended directly with no separator added here.
     */
    public static String getQuestionPicOssPath(String suffix) {
        StringBuilder path = new StringBuilder();
        path.append("party/temp").append("/").
                append(FileUpload.get20SeqNum()).
                append(suffix);
        return path.toString();
    }

    private void initFileUpload() {
        mFileUpload = new FileUploadUtils<FileUploadBean.PictureFileUploadBean>(
                new FileUploadUtils.UploadCallBack() {
                    @Override
                    public void onSuccess(FileUploadBean succEntity) {
                        // The cast holds because uploadPicture only queues PictureFileUploadBean
                        // instances; mOssPath is then stored on the server as the sign picture.
                        FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) succEntity;
                        requestData(bean.mOssPath);
                    }

                    @Override
                    public void onError(FileUploadBean errEntity) {
                        // The dialog must be closed here because requestData, whose onFinish would
                        // close it, never runs on failure.
                        dismissLoadingDialog();
                        ToastUtil.showShort(context, "上传图片失败，请重试");
                    }
                }
        );
    }

    private void requestData(final String signPic) {
        SET_SIGN_PIC request = new SET_SIGN_PIC();
        request.signPic = signPic;
        YQNetWork networkUtility = new YQNetWork(this, Servers.server_network_sign, false);
        networkUtility.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Other listeners are told the new picture path before this screen updates its own
                // background.
                EventBus.getDefault().post(new Event.SinkRankEvent(signPic));
                // Hiding the default view lets the loaded picture in iv_bg show through.
                view_default.setVisibility(View.GONE);
                Glide.with(MySigninRankActivity.this)
                        .load(signPic)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(iv_bg);
            }


            @Override
            public void onError(int errorCode, String message) {
                // Errors fall back to the base callback's handling; the dialog is still closed in
                // onFinish.
                super.onError(errorCode, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public BaseResponse parse(String response) {
                return GsonUtils.fromJson(response, BaseResponse.class);
            }

        });
    }

    /**
     * 请求本周签到数据
     */
    private void requestWeekData() {
        SignWeekRequest request = new SignWeekRequest();
        YQNetWork networkUtility = new YQNetWork(this, Servers.server_network_sign, false);
        networkUtility.postRequest(true, true, request, new YQNetCallBack<SignWeekResponse>() {
            @Override
            public void onSuccess(SignWeekResponse response) {
                // Each block guards on resultMap separately, so a partial reply still fills
                // whichever parts are present.
                if (response.resultMap != null) {
                    // The week number is converted with NumberUtil.toCH and wrapped in the
                    // "第…周签到数据" label.
                    tv_week.setText("第" + NumberUtil.toCH(response.resultMap.week) + "周签到数据");
                }
                // The chart is only drawn when weekList has at least one entry and signList is
                // non-null; otherwise it keeps its previous state.
                if (response.resultMap != null && response.resultMap.weekList != null && response.resultMap.weekList.size() > 0 && response.resultMap.signList != null) {
                    brokenlineview.setData(response.resultMap.weekList, response.resultMap.signList);
                }
                // An empty or missing signPic leaves view_default visible in place of a background
                // picture.
                if (response.resultMap != null && !TextUtils.isEmpty(response.resultMap.signPic)) {
                    view_default.setVisibility(View.GONE);
                    Glide.with(MySigninRankActivity.this)
                            .load(response.resultMap.signPic)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(iv_bg);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
            }

            @Override
            public void onFinish() {
                // The dialog is closed whether the request succeeds or fails.
                dismissLoadingDialog();
            }

            @Override
            public SignWeekResponse parse(String response) {
                // The raw JSON is logged before it is parsed into SignWeekResponse.
                Log.i("TAG", "jsonStr =" + response);
                return GsonUtils.fromJson(response, SignWeekResponse.class);
            }

        });
    }
}
