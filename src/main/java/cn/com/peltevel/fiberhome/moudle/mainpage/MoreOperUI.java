/*
 * Shows an action sheet that spans the screen width and is pinned to the bottom of the screen. It
 * offers share targets plus favorite, unfavorite and save-picture rows, and all their clicks go to
 * one listener passed in by the caller. The flow is the same as in MoreMenuUI, but this class has
 * no flags for hiding the save row or the bottom bar. The setters store the configuration and
 * show() uses it: the dialog is built once, and each later call only recomputes visibility and the
 * filler weight. The layout is chosen from showInnerShare at the first show, so that flag must be
 * set beforehand.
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

public class MoreOperUI {

    private Activity activity;

    /**
     * Built on the first show() and reused afterwards; the cancel button and dismiss() only hide
     * it.
     */
    private Dialog dialog;

    private View bottom;
    private View favoriteBtn;
    private View cancelFavoriteBtn;
    private View savePicBtn;
    private View plugView;
    private View view_share_top;
    /**
     * Non-null only when the inner-share layout was inflated.
     */
    private View shareQuanziBtn;

    private boolean isShowPicture;
    private boolean isFavorite;
    private View.OnClickListener onClickListener;
    private boolean showShare;
    /**
     * Chooses dialog_inner_share over dialog_share, and is read for that choice only once, when
     * the dialog is built.
     */
    private boolean showInnerShare;
    /**
     * When set, both favorite rows are hidden whatever isFavorite says.
     */
    private boolean hideFavorite;

    public MoreOperUI(Activity activity, boolean isShowPic, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.isShowPicture = isShowPic;
        this.onClickListener = onClickListener;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void show() {
        // Example: the plain layout with a picture gives 4 - 1 (picture) - 1 (favorite) = 2.
        int plugWeight = 4;
        if (this.dialog == null) {
            this.dialog = new Dialog(this.activity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = this.dialog.getWindow();

            // Clearing the decor padding lets the content reach the window edges.
            win.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = win.getAttributes();

            lp.width = -1;
            lp.height = -2;
            win.setAttributes(lp);
            // Gravity BOTTOM together with the width of -1 gives a sheet anchored to the bottom
            // edge.
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.PopUpWindowStyle);
            View view;
            if (showInnerShare) {
                view = LayoutInflater.from(this.activity).inflate(
                        R.layout.dialog_inner_share, null);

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
                // Taken from showShare only when the dialog is built.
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

            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            this.dialog.setContentView(view);

            // Tapping outside the sheet or pressing back closes it.
            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.setCancelable(true);
        } else if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (showInnerShare) {
            if (showShare) {
                plugWeight--;
            } else {
                // In the inner layout, a hidden share row leaves plugWeight unchanged.
                shareQuanziBtn.setVisibility(View.GONE);
            }

        }
        if (this.isShowPicture) {
            this.savePicBtn.setVisibility(View.VISIBLE);
            plugWeight--;
        } else {
            this.savePicBtn.setVisibility(View.GONE);
        }
        plugWeight--;
        // After this block exactly one of the favorite and unfavorite rows is visible.
        if (this.isFavorite) {
            this.favoriteBtn.setVisibility(View.GONE);
            this.cancelFavoriteBtn.setVisibility(View.VISIBLE);
        } else {
            this.favoriteBtn.setVisibility(View.VISIBLE);
            this.cancelFavoriteBtn.setVisibility(View.GONE);
        }

        if (hideFavorite) {
            this.favoriteBtn.setVisibility(View.GONE);
            this.cancelFavoriteBtn.setVisibility(View.GONE);
            // In the plain layout, hiding the favorite rows removes the bottom bar as well.
            if (!showInnerShare) {
                this.bottom.setVisibility(View.GONE);
            }

        }

        // The weight computed above decides how much of the row the filler takes.
        this.plugView
                .setLayoutParams(new LinearLayout.LayoutParams(0, -2, plugWeight));

        this.dialog.show();
    }

    /**
     * Does nothing when show() was never called.
     */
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
}
