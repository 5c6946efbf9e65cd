/*
 * Builds and shows an action sheet that spans the screen width and sits at the bottom edge. It
 * offers share, favorite, unfavorite and save-picture rows, and every row's click goes to one
 * listener supplied by the caller. The setters only store flags, and show() reads them. The first
 * call to show() creates the dialog and inflates its layout, and later calls reuse that same view.
 * The choice of layout and the share header's visibility are fixed at that first show, while row
 * visibility and the filler weight are recomputed on every show, so setInnerShare must be called
 * before the first show().
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

public class MoreMenuUI {

    private Activity activity;

    /**
     * Created lazily on the first show() and kept for the life of this object; dismiss() does
     * nothing while it is still null.
     */
    private Dialog dialog;

    private View bottom;
    private View favoriteBtn;
    private View cancelFavoriteBtn;
    private View savePicBtn;
    /**
     * Filler view whose layout weight is recalculated on every show().
     */
    private View plugView;
    private View view_share_top;
    private View shareQuanziBtn;//站内圈子分享按钮

    private boolean isShowPicture;
    private boolean isFavorite;
    /**
     * Shared by every action row, so the caller tells rows apart by the clicked view.
     */
    private View.OnClickListener onClickListener;
    private boolean showShare;//是否显示站内圈子分享
    /**
     * Read when the dialog is first built to choose dialog_inner_share over dialog_share, and on
     * later shows only for the share-row weight.
     */
    private boolean showInnerShare;//是否使用站内分享布局
    private boolean hideFavorite;//是否隐藏收藏行
    private boolean hideSave;//是否隐藏保存行
    private boolean hideBottom;//是否隐藏整个操作栏

    public MoreMenuUI(Activity activity, boolean isShowPic, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.isShowPicture = isShowPic;
        this.onClickListener = onClickListener;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void show() {
        // Starts at 4 and loses one per counted button: the inner layout with share and picture
        // shown ends at 4-1-1-1 = 1, and the plain layout without a picture ends at 4-1 = 3.
        int plugWeight = 4;
        if (this.dialog == null) {
            this.dialog = new Dialog(this.activity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = this.dialog.getWindow();

            win.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = win.getAttributes();

            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the sheet is as wide as the screen and
            // only as tall as its content.
            lp.width = -1;
            lp.height = -2;
            win.setAttributes(lp);
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.PopUpWindowStyle);
            View view;
            if (showInnerShare) {
                view = LayoutInflater.from(this.activity).inflate(
                        R.layout.dialog_inner_share, null);

                // Assigned only in the inner layout, so it stays null when the plain layout was
                // inflated.
                shareQuanziBtn = view.findViewById(R.id.lay_share_quanzi);

                shareQuanziBtn.setOnClickListener(this.onClickListener);
            } else {
                view = LayoutInflater.from(this.activity).inflate(
                        R.layout.dialog_share, null);

                view_share_top = view.findViewById(R.id.view_share_top);

                view.findViewById(R.id.lay_share_qq).setOnClickListener(this.onClickListener);

                view.findViewById(R.id.lay_share_quanzi).setOnClickListener(
                        this.onClickListener);

                view.findViewById(R.id.lay_share_weixin).setOnClickListener(
                        this.onClickListener);

                view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(
                        this.onClickListener);
                // Evaluated only here at build time, so a later setShowShare call does not toggle
                // this header in the plain layout.
                if (showShare) {
                    view_share_top.setVisibility(View.VISIBLE);
                } else {
                    view_share_top.setVisibility(View.GONE);
                }

            }

            this.bottom = view.findViewById(R.id.bottom_layout);

            this.favoriteBtn = view.findViewById(R.id.lay_favorite);

            this.cancelFavoriteBtn = view.findViewById(R.id.lay_delfavorite);

            this.savePicBtn = view.findViewById(R.id.lay_save);

            this.plugView = view.findViewById(R.id.plug_view);

            this.favoriteBtn.setOnClickListener(this.onClickListener);

            this.cancelFavoriteBtn.setOnClickListener(this.onClickListener);

            this.savePicBtn.setOnClickListener(this.onClickListener);

            // Cancel only dismisses the dialog and never reaches the caller's listener.
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            this.dialog.setContentView(view);

            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.setCancelable(true);
        } else if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // The in-app share row counts toward the weight only when it is shown in the inner layout.
        if (showInnerShare) {
            if (showShare) {
                plugWeight--;
            } else {
                shareQuanziBtn.setVisibility(View.GONE);
            }

        }
        if (this.isShowPicture) {
            this.savePicBtn.setVisibility(View.VISIBLE);
            plugWeight--;
        } else {
            this.savePicBtn.setVisibility(View.GONE);
        }
        // The favorite slot is counted on every show, even when hideFavorite later hides both
        // favorite rows.
        plugWeight--;
        if (this.isFavorite) {
            this.favoriteBtn.setVisibility(View.GONE);
            this.cancelFavoriteBtn.setVisibility(View.VISIBLE);
        } else {
            this.favoriteBtn.setVisibility(View.VISIBLE);
            this.cancelFavoriteBtn.setVisibility(View.GONE);
        }

        // Overrides the favorite state chosen just above, and in the plain layout the whole bottom
        // bar goes too.
        if (hideFavorite) {
            this.favoriteBtn.setVisibility(View.GONE);
            this.cancelFavoriteBtn.setVisibility(View.GONE);
            if (!showInnerShare) {
                this.bottom.setVisibility(View.GONE);
            }

        }

        if (hideSave) {
            this.savePicBtn.setVisibility(View.GONE);
        }


        // A width of 0 with a weight lets the LinearLayout size the filler from plugWeight rather
        // than from its content.
        this.plugView
                .setLayoutParams(new LinearLayout.LayoutParams(0, -2, plugWeight));

        // Applied last, so it wins over every row setting above.
        if (hideBottom) {
            this.bottom.setVisibility(View.GONE);
        }
        this.dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public void setInnerShare(boolean innerShare) {
        this.showInnerShare = innerShare;
    }

    public void setHideFavorite(boolean hideFavorite) {
        this.hideFavorite = hideFavorite;
    }

    public void setHideSave(boolean hideSave) {
        this.hideSave = hideSave;
    }

    public void setHideBottom(boolean hideBottom) {
        this.hideBottom = hideBottom;
    }
}
