/*
 * Shows one image full screen, either a user avatar or a group icon, chosen by the "type" extra
 * that the static starters put in the Intent. initView makes the title bar transparent with a
 * white back icon and loads the image with Glide. For your own avatar, or for any group icon, it
 * adds a title-bar button that opens a popup with save and pick-from-album entries. A long press
 * on the image always offers saving. Saving goes through downloadImg, which writes the file into
 * Constant.path and then asks the media scanner to index it.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate3Actvity;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ScanImageActivity extends BaseActivity {

    /**
     * Values of the "type" extra. Any other value takes the avatar path, the same as TYPE_DEFAULT.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_GROUP_ICON = 1;
    private ImageView view;
    private int type;
    private PopupWindow popRightMenu;
    private ActionView viewAction;
    private Dialog dlgMessageMenu;
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();
    private String path;

    /**
     * Puts no "isOwner" extra, so a group icon opened this way later counts as non-owner.
     */
    public static void startActivity(Context activity, String curAvatar, int type) {
        Intent intent = new Intent(activity, ScanImageActivity.class);
        intent.putExtra("path", curAvatar);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void startActivityFromGroup(Context activity, String curAvatar, int type, boolean isOwner) {
        Intent intent = new Intent(activity, ScanImageActivity.class);
        intent.putExtra("path", curAvatar);
        intent.putExtra("type", type);
        intent.putExtra("isOwner", isOwner);
        activity.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_scanimage;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        view = (ImageView) findViewById(R.id.wo_image);

        // Replaces the inherited left menu with a back icon, then sets the title bar and status
        // bar to fully transparent, with white title text.
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            StatusBarCompat.setTitleStatus(this, Color.parseColor("#00000000"), titleView);
            titleView.getTitleView().setTextColor(Color.parseColor("#ffffff"));

            titleView.setLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // A missing "type" extra falls back to TYPE_DEFAULT.
        type = getIntent().getIntExtra("type", TYPE_DEFAULT);
        if (type == TYPE_GROUP_ICON) {
            // Group icon paths are loaded as given, while avatar paths are first resolved through
            // ResServer. The path field keeps the resolved URL, and that URL is what both save
            // actions download.
            path = getIntent().getStringExtra("path");
            Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.img_defaultavatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(view);
        } else {
            path = ResServer.getAbsCommResUrl(getIntent().getStringExtra("path"));
            Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.ic_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(view);
        }

        //查看别人头像时，不让修改
        if (type == TYPE_DEFAULT && getIntent().getStringExtra("path").equals(MyApplication.getApplication().getUserInfo().txpic)
                || type == TYPE_GROUP_ICON) {
            // The menu appears when the type is TYPE_DEFAULT and the raw "path" extra equals the
            // current user's txpic, or when the type is TYPE_GROUP_ICON. This is because && binds
            // tighter than ||. Any other avatar gets no title-bar menu.
            View menus = LayoutInflater.from(this).inflate(R.layout.pop_person_photo_menu, null);
            TextView saveImageMenu = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
            saveImageMenu.setTag(ParticipantsRate3Actvity.class);
            saveImageMenu.setText("保存图片");

            saveImageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadImg(path);
                    // popRightMenu is assigned further down in initView, before any tap can reach
                    // this listener.
                    popRightMenu.dismiss();
                }
            });

            TextView pickImageMenu = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
            pickImageMenu.setText("从手机相册选择");

            pickImageMenu.setTag(ParticipantsRate4Actvity.class);
            pickImageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == TYPE_GROUP_ICON) {
                        // Which picker opens depends on the type: editing a group icon versus
                        // choosing an image.
                        SelectImageActivity.startActivity(ScanImageActivity.this, SelectImageActivity.TYPE_GROUP_ICON_EDIT);
                    } else {
                        SelectImageActivity.startActivity(ScanImageActivity.this, SelectImageActivity.TYPE_SELECT_IMAGE);
                    }
                    popRightMenu.dismiss();
                }
            });
            // The album entry is hidden for group icons unless "isOwner" was passed as true.
            if (type == TYPE_GROUP_ICON && !getIntent().getBooleanExtra("isOwner", false))
                pickImageMenu.setVisibility(View.GONE);
            viewAction = new ActionView(this);

            // The button is a 42 dp square with 8 dp padding, placed on the left and centred
            // vertically in its title-bar slot.
            int size = BaseUtils.dip(this, 42);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

            viewAction.setLayoutParams(lp);

            int padding = BaseUtils.dip(this, 8);
            viewAction.setPadding(padding, padding, padding, padding);
            viewAction.setColor(Color.WHITE);
            viewAction.setAction(drawerAction);


            viewAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the menu turns the icon into its close shape, shows the popup below
                    // the button and dims the window to 0.7 alpha.
                    viewAction.setAction(closeAction, 1);
                    popRightMenu.showAsDropDown(viewAction);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                }
            });
            popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 需要设置一下此参数，点击外边可消失
            popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
            //设置点击窗口外边窗口消失
            popRightMenu.setOutsideTouchable(true);

            popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);

            popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss the drawer icon comes back and the button ignores taps for 200
                    // ms. After that delay, clicks are turned back on and the window alpha returns
                    // to 1.0.
                    viewAction.setAction(drawerAction, 1);
                    viewAction.setClickable(false);
                    viewAction.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != viewAction)
                                viewAction.setClickable(true);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            getWindow().setAttributes(lp);
                        }
                    }, 200);


                }
            });
            titleView.addRightMenuWidthOriginal(viewAction);
        }

        // The long press works for every type, whether or not the title-bar menu exists. Returning
        // false leaves the event unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<DialogUtil.CenterMenuBuidler.Menu> menus = new ArrayList<>();
                menus.add(new DialogUtil.CenterMenuBuidler.Menu("保存到手机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadImg(path);
                        if (null != dlgMessageMenu)
                            dlgMessageMenu.dismiss();
                    }
                }));
                dlgMessageMenu = DialogUtil.CenterMenuBuidler
                        .init(ScanImageActivity.this).create(menus, true, true).show();
                return false;
            }
        });
    }

    protected void downloadImg(String imagepath) {
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort(this, R.string.net_error);
            return;
        }

        // The file name is everything after the last '/'. For example, ".../a/b.png" gives
        // "b.png", and a path with no '/' gives the whole string, because lastIndexOf returns -1
        // and -1 + 1 = 0.
        final String fliename = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
        // The local path is built by plain string concatenation, so it matches the downloaded file
        // only if Constant.path ends with a separator.
        File file = new File(Constant.path + fliename);
        // An existing file with the same name is never downloaded again, even if its content
        // differs.
        if (file.exists()) {
            ToastUtil.showShort(this, "该图片已经下载了");
            return;
        }
        // FileCallBack writes the response into Constant.path under the same file name that the
        // existence check used.
        MyHttpUtils.downloadFile(imagepath, new FileCallBack(Constant.path, fliename) {
            @Override
            public void inProgress(float v, long l, int i) {

            }

            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showShort(ScanImageActivity.this, "下载失败");
            }

            @Override
            public void onResponse(File file, int i) {
                ToastUtil.showShort(ScanImageActivity.this, "已保存到" + Constant.path + "文件夹");
                // After a successful save, the file is handed to the media scanner so it can be
                // indexed.
                fileScan(Constant.path + fliename);
            }

        });
    }

    /**
     * Passing null MIME types lets the scanner work out the type from the file extension. The
     * completion callback does nothing.
     */
    public void fileScan(String filePath) {

        File file = new File(filePath);

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.

        MediaScannerConnection.scanFile(this, new String[]{file.toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

}
