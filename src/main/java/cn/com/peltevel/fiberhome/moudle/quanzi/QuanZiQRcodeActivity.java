/*
 * Shows a group's QR code with the group avatar and name, and lets the user save or share a
 * snapshot of the QR card. initView reads the group id, type and name from the launching Intent,
 * builds the QR bitmap and file name, and wires up the title-bar popup menu, the "保存" text and the
 * four share buttons. Saving and sharing both capture the qr_view subtree through getQRViewBitmap,
 * so the saved or sent image includes the avatar and name as well as the code. Sending into the
 * app's own chats goes through RedirectHelper, and onActivityResult reports the result under
 * REQUEST_CODE_REDIRECT.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.RecycleBitmapInLayout;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class QuanZiQRcodeActivity extends BaseActivity implements View.OnClickListener {

    private ActionView viewAction;
    /**
     * Two actions are swapped on viewAction: the drawer icon while the popup is closed, the close
     * icon while it is open.
     */
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();
    private PopupWindow popRightMenu;
    private ImageView quan_qr_code;
    private AvatarTextImageView quan_qr_icon;

    /*-------------------分享-------------------------------*/
    private View lay_share_weixin;
    private View lay_share_weixin_moment;
    private View lay_share_qq;
    private View lay_share_quanzi;
    /*---------------------------------------------------*/

    private Bitmap bitmap;
    private TextView nameView;
    /**
     * Request code passed to RedirectHelper.intoSendSrcForResult and matched in onActivityResult
     * to show the "sent" toast.
     */
    private final static int REQUEST_CODE_REDIRECT = 20;
    private List<String> urls;
    /**
     * Set in initView, so every save in one screen targets the same path, and a second save only
     * shows the "already exists" toast.
     */
    private String fileName;
    private View qr_root_view;
    private LinearLayout rootView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quan_qrcode;
    }

    /**
     * Writes the plain QR bitmap field, not the rendered card, under Constant.path. If a file with
     * that name already exists it is not overwritten.
     */
    public void saveBitmap() {
        File dirFile = new File(Constant.path);
        if (!dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.mkdir();
        }

        // Existing files are never replaced, so the target name decides whether anything is
        // written.
        File myCaptureFile = new File(Constant.path, fileName);
        if (myCaptureFile.exists()) {
            ToastUtil.showShort("该图片已存在");
        } else {
            try {
                FileOutputStream out = new FileOutputStream(myCaptureFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                ToastUtil.showShort("已成功保存在" + Constant.path + "目录下");
                // 通知媒体库扫描保存的图片
                MediaScannerConnection.scanFile(this, new String[]{myCaptureFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a snapshot of the QR card view under Constant.path, skipping when the file already
     * exists. The stream is closed in the finally block even if compress or flush throws. Both
     * failure paths log the exception and show the "save failed" toast.
     */
    public void saveQRView() {
        File dirFile = new File(Constant.path);
        if (!dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(Constant.path, fileName);
        if (myCaptureFile.exists()) {
            ToastUtil.showShort("该图片已存在");
        } else {
            try {
                Bitmap tmpBitmap = getQRViewBitmap();
                FileOutputStream out = new FileOutputStream(myCaptureFile);
                try {
                    tmpBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                ToastUtil.showShort("已成功保存在" + Constant.path + "目录下");
                // 通知媒体库扫描保存的图片，完成后释放临时位图
                MediaScannerConnection.scanFile(this, new String[]{myCaptureFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        tmpBitmap.recycle();
                    }
                });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShort("保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showShort("保存失败");
            }
        }
    }

    /**
     * Renders qr_root_view through its drawing cache and copies the result. Turning the cache off
     * afterwards destroys the cached bitmap, so the copy is what callers receive. Each call
     * returns a new bitmap.
     */
    private Bitmap getQRViewBitmap() {
        qr_root_view.setDrawingCacheEnabled(true);
        qr_root_view.buildDrawingCache();
        Bitmap tmpBitmap = Bitmap.createBitmap(qr_root_view.getDrawingCache());
        qr_root_view.setDrawingCacheEnabled(false);
        return tmpBitmap;
    }


    @Override
    protected void initView() {
        lay_share_quanzi = findViewById(R.id.lay_share_quanzi);
        lay_share_quanzi.setOnClickListener(this);
        lay_share_weixin = findViewById(R.id.lay_share_weixin);
        lay_share_weixin.setOnClickListener(this);
        lay_share_weixin_moment = findViewById(R.id.lay_share_weixin_moments);
        lay_share_weixin_moment.setOnClickListener(this);
        lay_share_qq = findViewById(R.id.lay_share_qq);
        lay_share_qq.setOnClickListener(this);


        viewAction = new ActionView(this);
        int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);
        // The popup opens from this icon, which animates to the close action and dims the window
        // to alpha 0.7 behind it.
        viewAction.setAction(drawerAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 0.7f;
                getWindow().setAttributes(wl);
            }
        });
        View menus = LayoutInflater.from(this).inflate(R.layout.pop_quanzi_info, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu1.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu1.setText("保存到手机");
        viewMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRightMenu.dismiss();
                saveQRView();
            }
        });

        // -2 is WRAP_CONTENT for both dimensions. The transparent background together with
        // outside-touchable lets a tap outside the popup dismiss it.
        popRightMenu = new PopupWindow(menus, -2, -2);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);

        // On dismiss the icon animates back to the drawer action and stays unclickable for 200 ms,
        // so a tap on the icon in that window cannot reopen the popup at once. The window alpha is
        // restored to 1 after the same delay.
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewAction)
                            viewAction.setClickable(true);
                        WindowManager.LayoutParams wl = getWindow().getAttributes();
                        wl.alpha = 1f;
                        getWindow().setAttributes(wl);
                    }
                }, 200);
            }
        });
        titleView.addRightMenu(viewAction);
        titleView.setTextRightColor(0xFF333333);
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQRView();
            }
        }, "保存");

        qr_root_view = findViewById(R.id.qr_view);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        String groupid = getIntent().getStringExtra("groupid");
        // "type" is read with getInt, so it is 0 when the extra is missing from the bundle.
        int type = getIntent().getExtras().getInt("type");
        urls = (List<String>) getIntent().getSerializableExtra("urls");
        String name = getIntent().getStringExtra("group_name");
        quan_qr_code = (ImageView) findViewById(R.id.quan_qr_code);
        quan_qr_icon = (AvatarTextImageView) findViewById(R.id.quan_qr_icon);
        fileName = "qr#" + groupid + "#" + type + ".jpg";
        // The company id goes into both the QR payload and the file name, except for type 5 or
        // when the session has no company id. Example: group "g1", type 3, company "c9" gives
        // payload "g1#3#c9" and file "qr#g1#3#c9.jpg". With type 5 the payload is "g1#5" and the
        // file "qr#g1#5.jpg".
        if (type != 5 && UserSession.session().getCompanyId() != null) {
            bitmap = QRUtils.createQRImage(groupid + "#" + type + "#" + UserSession.session().getCompanyId());
            fileName = "qr#" + groupid + "#" + type + "#" + UserSession.session().getCompanyId() + ".jpg";
        } else {
            bitmap = QRUtils.createQRImage(groupid + "#" + type);
        }
        quan_qr_code.setImageBitmap(bitmap);


        // The group is looked up in the IM client's local group manager. Its extension string is
        // JSON whose avatar field, when present, replaces the default group avatar.
        EMGroup mEmGroup = EMClient.getInstance().groupManager().getGroup(groupid);
        String extension = mEmGroup.getExtension();
        if (!TextUtils.isEmpty(extension)) {
            EmGroupExt emGroupExt = GsonUtils.fromJson(extension, EmGroupExt.class);
            if (emGroupExt != null) {
                String avtar = emGroupExt.getAvatar();
                quan_qr_icon.setImage(this, avtar, R.drawable.ic_default_groupavatar, 4);
            } else {
                quan_qr_icon.setImage(this, R.drawable.ic_default_groupavatar);
            }
        } else {
            quan_qr_icon.setImage(this, R.drawable.ic_default_groupavatar);
        }
        // The name view is filled only when the Intent carried a non-empty name; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(name)) {
            nameView = (TextView) findViewById(R.id.quanzi_name);
            nameView.setText(name);
        }

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps held by the views under rootView once the activity is destroyed.
        new RecycleBitmapInLayout().recycle(rootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_REDIRECT == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                ToastUtil.showShort("已发送");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap1;
        String title = "圈二维码分享";
        // Each share captures a fresh card snapshot. The WeChat, Moments and QQ options hand the
        // bitmap to ShareUtil with the same title.
        switch (v.getId()) {
            case R.id.lay_share_weixin:
                bitmap1 = getQRViewBitmap();
                ShareUtil.shareImageToWechat(context, bitmap1, title);
                break;
            case R.id.lay_share_qq:
                bitmap1 = getQRViewBitmap();
                ShareUtil.shareImageToQQ(context, bitmap1, title);
                break;
            case R.id.lay_share_quanzi:
                bitmap1 = getQRViewBitmap();
                int w = bitmap1.getWidth();
                int h = bitmap1.getHeight();
                // The image size is converted from pixels to dip and passed through calcImageSize.
                // The resulting width and height travel as ImageInfo JSON alongside the image
                // bytes to the send screen.
                int[] wh = BaseUtils.calcImageSize(BaseUtils.pxToDip(w), BaseUtils.pxToDip(h));
                EaseMsgHelper.ImageInfo info = new EaseMsgHelper.ImageInfo();
                info.width = wh[0];
                info.height = wh[1];
                RedirectHelper.RedirectFileBean fileBean = new RedirectHelper.RedirectFileBean(ImageUtil.bitmapToBytes(bitmap1), GsonUtils.toJson(info));
                RedirectHelper.intoSendSrcForResult(this, fileBean, REQUEST_CODE_REDIRECT);
                break;
            case R.id.lay_share_weixin_moments:
                bitmap1 = getQRViewBitmap();
                ShareUtil.shareImageToWechatMoments(context, bitmap1, title);
                break;
        }
    }
}
