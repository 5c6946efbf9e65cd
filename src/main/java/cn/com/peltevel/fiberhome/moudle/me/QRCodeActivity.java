/*
 * Shows the app's share page, with six share tiles and a QR code image. initData stores the path
 * of a local PNG copy of the launcher icon. initView sends every tile to one shared click
 * listener. On a tap, the listener checks the network and builds a ShareModel from fixed title and
 * text, the CommonServer.share_down link and that image path. It then picks a share target, SMS,
 * clipboard copy or a not-supported toast from the tapped view's id. onActivityResult passes a
 * successful result for request 1002 to ShareUtil.request.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VersionUtils;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.FileOutputStream;

public class QRCodeActivity extends BaseActivity {
    private ImageView qrCodeView;
    private String imagePath;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initData() {
        imagePath = getLocalImagePath();
    }

    /**
     * Gets the launcher icon as a PNG under Constant.path, named after the PUSH_APPID metadata
     * value plus ".png". An existing file is reused as it stands and never rewritten, so a changed
     * icon only shows up after the old file is deleted.
     */
    private String getLocalImagePath() {
        Bitmap Bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // mkdir creates only the last directory level, so the parent directories of Constant.path
        // must already exist for the write below to work.
        File dir = new File(Constant.path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File f = new File(dir, SystemUtils.getMetaData(MyApplication.getContext(), "PUSH_APPID") + ".png");
        String path;
        if (f.exists()) {
            path = f.getAbsolutePath();
        } else {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                if (fos != null) {
                    // PNG is lossless, so the quality value of 100 has no effect. If compress
                    // reports failure, the partly written file is deleted rather than kept.
                    boolean written = Bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    if (!written) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
                // On any exception the stream is closed quietly and the partial file removed, so
                // the next call tries the write again instead of reusing a broken file.
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
                f.delete();
            }
            // The path is returned whether or not the write succeeded, so the file may be missing.
            path = f.getAbsolutePath();
        }
        return path;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        ShareSDK.initSDK(this);
        findViewById(R.id.lay_share_weixin).setOnClickListener(listener);
        findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(listener);
        findViewById(R.id.lay_share_weibo).setOnClickListener(listener);
        findViewById(R.id.lay_share_qq).setOnClickListener(listener);
        findViewById(R.id.lay_share_sms).setOnClickListener(listener);
        findViewById(R.id.lay_share_copy).setOnClickListener(listener);

        qrCodeView = (ImageView) findViewById(R.id.id_qrcode);
        // Only the demo build swaps in a different QR image; other builds keep the one set in the
        // layout.
        if (VersionUtils.isDemoVersion()){
            qrCodeView.setImageResource(R.drawable.app_qrcode_demo);
        }
    }

    @Override
    protected void onResume() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0); //强制隐藏键盘
        super.onResume();
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The network check runs before every tile, so even SMS and copy-link do nothing while
            // offline.
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                return;
            }

            String content = "帅的人已经下载，而丑的人还在犹豫";
            String title = "下载信科视界APP，工作生活更有趣！";

            ShareModel shareModel = new ShareModel();
            shareModel.setText(content);
            shareModel.setTitle(title);
            shareModel.setUrl(CommonServer.share_down);
            // imagePath is read at tap time, so it holds whatever initData stored.
            shareModel.setImagePath(imagePath);

            switch (v.getId()) {
                case R.id.lay_share_weixin://微信好友
                    ShareUtil.share("Wechat", shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    //微信朋友圈
                    ShareUtil.share("WechatMoments", shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_qq://qq
                    ShareUtil.share("QQ", shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_weibo://微博
                    showToast("暂不支持");
                    break;
                case R.id.lay_share_sms://获取短信
                    // The SMS body is the title, the download link and the text, each on its own
                    // line.
                    ShareUtil.sendSMS(title + "\n" + CommonServer.share_down + "\n" + content, QRCodeActivity.this);

                    break;
                case R.id.lay_share_copy://复制链接到剪切板
                    showToast("下载链接地址已复制到剪切板");
                    ClipboardUtil.copy(CommonServer.share_down, QRCodeActivity.this);
                    break;


            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);

        // Only request code 1002 with RESULT_OK is passed on; any other result is just logged.
        if (1002 == requestCode) {
            if (resultCode == RESULT_OK) {
                ShareUtil.request(this);
            }
        }
    }


}
