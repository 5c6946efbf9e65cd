/*
 * Shows the signed-in user's profile from the cached user info held by MyApplication, and lets the
 * user open screens to edit the nickname, sex, signature and birthday, view the avatar, and add or
 * change a company. Edits made on other screens come back in two ways: through EventBus
 * PersonEvent posts handled in onEventMainThread, or, for the birthday, through onActivityResult.
 * A new avatar arrives either as a cropped image in onActivityResult or as a file path in
 * onNewIntent. UploadApp027 puts it in OSS, then uploadImg registers its object name with the
 * server on a background thread. The cached avatar, the saved user info and the session change
 * only after both steps succeed, and failures are reported through the main-thread handler, which
 * onDestroy clears.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request136;
import cn.com.peltevel.fiberhome.http.response.Response123;
import cn.com.peltevel.fiberhome.http.response.Response136;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.UploadUtils;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.register_login.CompanyEmailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GetImage;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView sign_view, tv_email, tv_department, tv_company, tv_name, tv_birthday, tv_mobile, tv_sex, nicknameText;
    private RelativeLayout birthdayLayout, sexLayout, signLayout, headLayout;
    private UserInfo userInfo;
    private ImageView img3;

    private Dialog dialog;

    /**
     * Request code for the birthday editor. onActivityResult checks RESPONSE_EDIT_BIRTHDAY as a
     * result code, not this value.
     */
    private static final int REQUEST_EDIT_BIRTHDAY = 2000; // 修改生日请求码
    /**
     * Result code the birthday editor must return for the new birthday extra to be copied into
     * tv_birthday.
     */
    private static final int RESPONSE_EDIT_BIRTHDAY = 2001;// 修改生日响应码

    /**
     * Besides returning the layout id, passes true to the base class's setRegisterEvent before the
     * layout is set; the EventBus subscriber onEventMainThread sits in this class.
     */
    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_personal_info;
    }

    private DatePicker date, datePicker;
    private AvatarTextImageView headView;
    private RelativeLayout nickLayout;

    private Date birthday_date;

    private Button btn_save, btn_cancel;

    /**
     * Entry point for a picture chosen elsewhere: the intent must carry "picPath", a local file,
     * and "picType", which is appended as-is after the sequence number to form the OSS object name
     * under "user/". For example, user id 42 gives "user/42_" followed by 20 digits and then
     * picType.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String picType = intent.getStringExtra("picType");
        String localPicPath = intent.getStringExtra("picPath");
        String ossname = "user/" + MyApplication.getApplication().getUserId_2() + "_" + get20SeqNum() + picType;
        UploadApp027(ossname, localPicPath);
    }

    /**
     * Removing every pending message and runnable drops a queued upload-failure message and any
     * 1000 ms dialog-dismiss runnable, so none runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fills every text field once from the cached user info. Later changes reach these views only
     * through onEventMainThread or onActivityResult, not by reloading.
     */
    @Override
    protected void initView() {
        headView = (AvatarTextImageView) findViewById(R.id.head);
        img3 = (ImageView) findViewById(R.id.img3);
        // When the cached user info has its isfiberhome flag set, img3 is hidden but still takes
        // up its space (INVISIBLE rather than GONE).
        if (MyApplication.getApplication().getUserInfo().isfiberhome) {
            img3.setVisibility(View.INVISIBLE);
        }
        nickLayout = (RelativeLayout) findViewById(R.id.nickname);
        nicknameText = (TextView) findViewById(R.id.nicknameText);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        sign_view = (TextView) findViewById(R.id.sign_view);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.mobile_text);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayLayout);
        signLayout = (RelativeLayout) findViewById(R.id.signLayout);
        headLayout = (RelativeLayout) findViewById(R.id.headLayout);
        addLeftReturnMenu();
        headView.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nicknameText.setText(MyApplication.getApplication().getUserInfo().getNick());
        sign_view.setText(MyApplication.getApplication().getUserInfo().getIntro());
        tv_mobile.setText(MyApplication.getApplication().getUserInfo().getMobile());
        tv_sex.setText(MyApplication.getApplication().getUserInfo().getSex());
        tv_birthday.setText(MyApplication.getApplication().getUserInfo().getBirth());
        tv_name.setText(MyApplication.getApplication().getUserInfo().getName());
        tv_company.setText(MyApplication.getApplication().getUserInfo().getCompany());
        tv_department.setText(MyApplication.getApplication().getUserInfo().getDepartment());
        tv_email.setText(MyApplication.getApplication().getUserInfo().getEmail());

        // Both company buttons send the same Request136. They differ only in how a non-zero
        // response code is handled; see the two request methods.
        findViewById(R.id.btn_addcompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCompanyListByPhone();
            }
        });

        findViewById(R.id.btn_changecompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCompanyList(false);
            }
        });
    }

    // 如果是点击事件进入页面，查询公司列表，没有直接跳转添加， 有则以列表展示，要求完善公司信息
    private void requestCompanyList(final boolean isAddcompany) {
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        MyHttpUtils.post(false, CommonServer.server_network_company, request136, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // The loading dialog is dismissed before the null checks, so an empty or
                // unparseable reply closes it without any navigation.
                if (result != null) {
                    Response136 responseCommon = GsonUtils.fromJson(result, Response136.class);
                    if (responseCommon != null) {
                        if (responseCommon.code == 0) {
                            List<Response123.Company> all = new ArrayList<Response123.Company>();
                            if (responseCommon.resultMap.myCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.myCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }

                            if (responseCommon.resultMap.familyCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.familyCompanyList) {
                                    company.usertype = 2;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.phoneCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.phoneCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            if (all.size() > 0) {
                                VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, all);
                            } else {
                                CompanyEmailActivity.toActivity(PersonalInfoActivity.this);
                            }
                        } else if (isAddcompany) {
                            VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, null);
                        } else {
                            ToastUtil.showShort(context, responseCommon.message);
                        }

                    }
                }
            }
        });
    }

    /**
     * Merges and routes a code-0 response exactly as requestCompanyList does. On any other code it
     * always opens VerifyCompanyInfoActivity with a null list, and for code 5 it first toasts the
     * server message. For example, code 3 goes straight to the verify screen with no toast.
     */
    private void requestCompanyListByPhone() {
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        MyHttpUtils.post(false, CommonServer.server_network_company, request136, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response136 responseCommon = GsonUtils.fromJson(result, Response136.class);
                    if (responseCommon != null) {
                        if (responseCommon.code == 0) {
                            // Because usertype is written onto the parsed objects before they are
                            // passed on, the next screen sees 1 or 2 on each company according to
                            // the list it came from.
                            List<Response123.Company> all = new ArrayList<Response123.Company>();
                            if (responseCommon.resultMap.myCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.myCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }

                            if (responseCommon.resultMap.familyCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.familyCompanyList) {
                                    company.usertype = 2;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.phoneCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.phoneCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            if (all.size() > 0) {
                                VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, all);
                            } else {
                                CompanyEmailActivity.toActivity(PersonalInfoActivity.this);
                            }
                        } else {
                            if (responseCommon.code == 5) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the avatar thumbnail for the cached txpic, with the default avatar drawable and the
     * user's name also passed to setImage. Shows exactly one of the company-info block and the
     * add-company block, depending on whether the session holds company info.
     */
    @Override
    protected void initData() {
        headView.setImage(context, ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic),
                R.drawable.ic_default_avatar, 6, MyApplication.getApplication().getUserInfo().name, 20);
        if (UserSession.session().hasCompanyInfo()) {
            findViewById(R.id.companyinfo_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.addcompamy_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addcompamy_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.companyinfo_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Value 2; UploadApp027's failure callback sends the literal 2, which lands in this case.
     */
    private final int SET_HEAD_IMAGE_URL_TIMEOUT = 2;// 头像上传失败
    /**
     * Created by the no-argument Handler constructor while the activity is built, so it is bound
     * to that thread's Looper, the main one. Messages sent from OSS or background threads are
     * therefore handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_HEAD_IMAGE_URL_TIMEOUT:
                    dismissLoadingDialog();
                    // isActDestroyed is checked before showing the dialog so it is not attached to
                    // a finished activity. The loading dialog is dismissed either way.
                    if (!isActDestroyed) {
                        dialog = DialogUtil.getCustomeDialog2(PersonalInfoActivity.this, "头像上传失败", R.drawable.notice_info);
                        dialog.show();
                        // The dismiss runnable reads the shared dialog field after one second, so
                        // it closes whichever dialog is current at that moment, which may be a
                        // later one.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called by EventBus on the main thread for PersonEvent posts. Type 1 sets the nickname and
     * type 5 the signature from event.value. Type 3 ignores the value and re-reads sex from the
     * cached user info, so that cache must already be updated. Other types are ignored.
     */
    public void onEventMainThread(Event.PersonEvent event) {
        if (event.type == 1) {
            nicknameText.setText(event.value);
        } else if (event.type == 5) {
            sign_view.setText(event.value);
        } else if (event.type == 3) {
            tv_sex.setText(MyApplication.getApplication().getUserInfo().getSex());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A fresh Bundle is built per click. Only the birthday editor goes through the network check
     * and expects a result; the other editors are started without a result.
     */
    @Override
    public void onClick(View v) {
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.birthdayLayout:
                data.putString("birthday", tv_birthday.getText().toString());

                gotoActivityForResult(data, REQUEST_EDIT_BIRTHDAY);
                break;
            case R.id.signLayout:
                data.putString("sign", sign_view.getText().toString());
                IntentUtil.goToActivity(context, EditSignActivity.class, data);
                break;
            case R.id.headLayout:
            // The head row and the avatar view both open ScanImageActivity with the cached txpic.
            case R.id.head:
                Bundle bundle = new Bundle();
                bundle.putString("path", MyApplication.getApplication().getUserInfo().txpic);
                IntentUtil.goToActivity(context, ScanImageActivity.class, bundle);
                break;
            case R.id.nickname:
                data.putString("nickname", nicknameText.getText().toString());
                IntentUtil.goToActivity(context, EditNickNameActivity.class, data);
                break;
            case R.id.sexLayout:// 性别
                // An empty stored sex defaults to "true". Boolean.parseBoolean returns true only
                // for "true" in any letter case, so every other stored string reaches
                // EditSexActivity as false.
                String sex = MyApplication.getApplication().getUserInfo().sex;
                if (MyTextUtils.isEmpty(sex)) {
                    sex = "true";
                }
                data.putBoolean("sex", Boolean.parseBoolean(sex));
                IntentUtil.goToActivity(context, EditSexActivity.class, data);
                break;

            default:
                break;
        }

    }

    /**
     * Despite the general name, this always starts EditBirthdayActivity with the given extras.
     * Without a network it only shows a toast and nothing is started.
     */
    private void gotoActivityForResult(Bundle data, int requestCode) {
        if (NetUtils.hasNetwork(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), EditBirthdayActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.showShort(getApplicationContext(), "网络连接错误,请检查网络状态");
        }
    }

    /**
     * The result-code switch runs before and separately from the request-code checks. Any returned
     * result of 2001 updates the birthday, and the picture branches below still run by request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESPONSE_EDIT_BIRTHDAY:
                String birthday = data.getStringExtra("birthday");
                tv_birthday.setText(birthday);
                break;

            default:
                break;
        }

        // 11：相册选图，22：拍照，33：裁剪结果
        if (requestCode == 11) {
            if (data != null) {
                Uri uri = data.getData();
                GetImage.startPhotoZoom(this, uri);
            }
        } else if (requestCode == 22) {
            if (data != null) {
                if (data.hasExtra("data")) {
                    Bitmap bitm = data.getParcelableExtra("data");
                }
            }
            // Whether or not the camera returned data, the picture is read from this fixed file
            // on external storage. Nothing happens if that file does not exist.
            File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma2.jpg");
            if (temp.exists()) {
                GetImage.startPhotoZoom(this, Uri.fromFile(temp));
            }
        } else if (requestCode == GetImage.REQUEST_CROP) {
            if (data != null) {
                // setPicToView must return exactly two elements, with a Bitmap at index 0. Any
                // other result, or null, skips the upload silently.
                final Object[] os = GetImage.setPicToView(context, data);
                if (os != null && os.length == 2) {
                    // get20SeqNum is called twice, so the OSS object name and the local file name
                    // carry different sequence numbers. Only the object name is later stored as
                    // txpic.
                    String ossname = "user/" + MyApplication.getApplication().getUserId_2() + "_" + get20SeqNum()
                            + ".jpeg";
                    final String picurl = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
                    // 把Bitmap 存在sd卡中
                    File file = new File(picurl);
                    // Any file already at the path is deleted first, so the new JPEG is written to
                    // an empty file.
                    if (file.exists())
                        file.delete();
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // Written at JPEG quality 100. If compress reports failure, or writing
                            // or closing throws, the method returns without uploading; the finally
                            // block closes the stream in both cases.
                            if (((Bitmap) os[0]).compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                out.flush();
                            } else {
                                return;
                            }
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    UploadApp027(ossname, picurl);
                }
            }
        }
    }

    /**
     * 上传图片
     *
     * @param objname 上传时返回的名称
     */
    public void uploadImg(final String objname) {
        if (!NetUtils.hasNetwork(context)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(context, R.string.net_error);
                    dismissLoadingDialog();
                }
            });
            return;
        }
        Request008 request = new Request008();
        request.msgId = "APP027";
        request.userId = userId;
        request.picName = objname;
        String requestString = gson.toJson(request);
        final String setImgByStr = (String) UploadUtils.setImgByStr(CommonServer.server_network, requestString);
        LogUtil.e("avatar_upload", "setImgByStr--------->" + setImgByStr);
        // An empty or unparseable reply leaves response null, which is reported through the
        // handler's upload-failure dialog. A parsed non-zero code instead toasts the server's
        // message.
        final ResponseCommon response = GsonUtils.fromJson(setImgByStr, ResponseCommon.class);
        if (response != null) {
            Log.e("avatar_upload", "reponse-----------------------------------" + response.toString());
            int errorCode = response.code;
            if (errorCode == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 0, txpic is updated first and the user info is saved locally
                        // under "userinfo". Everything after that, including the chat head-image
                        // update, the session and the avatar view, reads the new name.
                        MyApplication.getApplication().getUserInfo().txpic = objname;
                        SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
                        if (!isActDestroyed) {
                            dialog = DialogUtil.getCustomeDialog2(PersonalInfoActivity.this, "头像上传成功", -1);
                            dialog.show();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }, 1000);
                        }
                        // Integer.parseInt needs the stored user id to be a decimal string, or a
                        // NumberFormatException is thrown here on the UI thread.
                        QuanZiController.updateChatMessageUserHeadImage(
                                Integer.parseInt(MyApplication.getApplication().getUserId_2()),
                                MyApplication.getApplication().getUserInfo().txpic);

                        UserSession.session().setCurrentUserPic(objname);
                        headView.setImage(context,
                                ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic),
                                R.drawable.ic_default_avatar, 6, MyApplication.getApplication().getUserInfo().name, 20);
                        dismissLoadingDialog();
                        // Posts a plain Boolean true on the default EventBus, which any subscriber
                        // for Boolean events receives.
                        EventBus.getDefault().post(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(context, response.message);
                        dismissLoadingDialog();
                    }
                });
            }
        } else {
            handler.sendEmptyMessage(SET_HEAD_IMAGE_URL_TIMEOUT);
        }
    }

    /**
     * Step one of the avatar change. It shows a loading dialog and uploads the local file at
     * picurl to the OSS bucket under picname, logging progress. On failure it sends message 2 so
     * the handler shows the failure dialog. On success it passes picname to uploadImg on a
     * BGTaskExecutors background task, so the server is told only after the object exists.
     */
    public void UploadApp027(final String picname, final String picurl) {
        showLoadingDialog("正在上传头像");
        Log.e("avatar_upload", "thread id 00000000000000000000" + Thread.currentThread().getId());
        // 构造上传请求
        OSSAndroidUpload.upload(CommonServer.ossBucket, picname, picurl,
                new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                          ServiceException serviceException) {
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.e("PutObject", "UploadSuccess");
                        BGTaskExecutors.executors().postBg(new Runnable() {

                            @Override
                            public void run() {
                                uploadImg(picname);
                            }
                        });
                    }
                });
    }

    /**
     * Blocks the calling thread for 30000 ms. An interrupt or other exception is printed and ends
     * the wait early.
     */
    public void delay() {
        try {
            Thread.sleep(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取20位数，文件名和请求流水号
     */
    public static String get20SeqNum() {
        String dateTime = getDateTimeSeq();
        Random random = new Random();
        int ran = random.nextInt(900) + 100;
        return dateTime + ran;
    }

    /**
     * 获取以yyyyMMddHHmmssSSS格式当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
