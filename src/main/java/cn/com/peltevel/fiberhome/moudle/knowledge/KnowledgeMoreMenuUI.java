/*
 * Builds and shows a full-width dialog menu along the bottom of the screen, with share entries and
 * optional knowledge actions (report, delete, invite, export, lock, my-lock), and sends every
 * entry's click to one listener supplied by the caller. The setShow* and setHideThreeShare flags
 * must be set before the first show(). The layout is inflated and filled only while the dialog is
 * still null, and later show() calls reuse it. Optional items go into rows of four equal weighted
 * slots. setLockState can refresh the lock entry's icon and label after the dialog exists.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

public class KnowledgeMoreMenuUI {

    /**
     * Created by the first show() and kept for reuse. It stays null until then, which dismiss and
     * setLockState check.
     */
    private Dialog dialog;
    private Activity activity;
    private LinearLayout view_more_container_top;
    private LinearLayout view_more_container_bottom;
    private View view_divider_line;
    private View.OnClickListener onClickListener;
    /**
     * Hides the three share entries as INVISIBLE, which keeps their slots. It is read only while
     * the first show() builds the menu.
     */
    private boolean hideThreeShare;
    private boolean mShowReport = false;
    private boolean mShowExport = false;
    private boolean mShowDelete = false;
    private boolean mShowInvite = false;
    private boolean mShowLock = false;
    private boolean mShowMyLock = false;
    /**
     * Lock state read when the lock item is built and updated by setLockState.
     */
    private boolean mIsLock = false;

    /**
     * Slots per row. Each item gets layout weight 1 out of this total, so a row divides into four
     * equal columns.
     */
    private final int MENU_ITEM_COUNT_PER_LINE = 4;

    /**
     * Only stores the activity and listener. Nothing is inflated until show().
     */
    public KnowledgeMoreMenuUI(Activity activity, boolean isShowPic, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.onClickListener = onClickListener;
    }

    /**
     * 显示
     */
    public void show() {
        // The first call builds the whole menu from the current flags. This block never runs
        // again, so flag changes made later do not alter the layout.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = dialog.getWindow();
            // Zero decor padding, MATCH_PARENT width, WRAP_CONTENT height and bottom gravity make
            // the dialog a full-width sheet along the bottom edge.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.PopUpWindowStyle);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu, null);
            view_more_container_top = (LinearLayout) view.findViewById(R.id.view_more_container_1);
            view_more_container_bottom = (LinearLayout) view.findViewById(R.id.view_more_container_2);
            view_divider_line = view.findViewById(R.id.divider_line);
            // The share entries all report to the one listener, which receives the clicked view
            // and can tell the entries apart by id.
            view.findViewById(R.id.lay_share_qq).setOnClickListener(onClickListener);
            view.findViewById(R.id.lay_share_quanzi).setOnClickListener(onClickListener);
            view.findViewById(R.id.lay_share_weixin).setOnClickListener(onClickListener);
            view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(onClickListener);
            // Counts the optional items added to the rows. The count decides row placement, row
            // visibility and the filler weight below.
            int itemCount = 0;

            if (mShowReport) {
                View tmp = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu_report, null);
                // Zero width with weight 1 gives the item one of the four equal slots in its row.
                tmp.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                view_more_container_top.addView(tmp);
                itemCount++;
                tmp.findViewById(R.id.lay_knowledge_menu_report).setOnClickListener(onClickListener);
            }

            if (mShowDelete) {
                View tmp = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu_delete, null);
                tmp.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                view_more_container_top.addView(tmp);
                itemCount++;
                tmp.findViewById(R.id.lay_knowledge_menu_delete).setOnClickListener(onClickListener);
            }

            if (mShowInvite) {
                View tmp = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu_invite, null);
                tmp.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                view_more_container_top.addView(tmp);
                itemCount++;
                tmp.findViewById(R.id.lay_knowledge_menu_invite).setOnClickListener(onClickListener);
            }

            // Export is not a row item and is not counted. It reveals a fixed export entry and
            // hides lay_share_weixin and lay_share_wenxin_pyq as INVISIBLE, keeping their slots,
            // while lay_share_qq becomes GONE and gives up its slot.
            if (mShowExport) {
                (view.findViewById(R.id.lay_knowledge_menu_export)).setOnClickListener(onClickListener);
                (view.findViewById(R.id.lay_knowledge_menu_export)).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.lay_share_weixin)).setVisibility(View.INVISIBLE);
                (view.findViewById(R.id.lay_share_wenxin_pyq)).setVisibility(View.INVISIBLE);
                (view.findViewById(R.id.lay_share_qq)).setVisibility(View.GONE);
            }
            if (mShowLock) {
                View tmpLock = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu_lock, null);
                tmpLock.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

                // When the menu is built in the locked state, the lock entry starts with the
                // unlock icon and the "解除锁定" label instead of its layout defaults.
                if (mIsLock) {
                    ((ImageView) tmpLock.findViewById(R.id.img_lock)).setImageResource(R.drawable.icon_share_unlocking_default);
                    ((TextView) tmpLock.findViewById(R.id.tx_lock_str)).setText("解除锁定");
                }
                // The item goes to the bottom row once the top row already holds four items, for
                // example when itemCount is 4.
                if (itemCount >= MENU_ITEM_COUNT_PER_LINE) {
                    view_more_container_bottom.addView(tmpLock);
                } else {
                    view_more_container_top.addView(tmpLock);
                }
                itemCount++;
                tmpLock.findViewById(R.id.lay_knowledge_menu_lock).setOnClickListener(onClickListener);
            }
            if (mShowMyLock) {
                View tmp = LayoutInflater.from(activity).inflate(R.layout.layout_knowledge_more_menu_mylock, null);
                tmp.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                // With report, delete, invite and lock all shown, itemCount is 4 here, so my-lock
                // becomes the first item of the bottom row.
                if (itemCount >= MENU_ITEM_COUNT_PER_LINE) {
                    view_more_container_bottom.addView(tmp);
                } else {
                    view_more_container_top.addView(tmp);
                }
                itemCount++;
                tmp.findViewById(R.id.lay_knowledge_menu_mylock).setOnClickListener(onClickListener);
            }
            // The top row appears only if it has an item. The divider and bottom row appear only
            // past four items, so 5 items show both rows.
            if (itemCount > 0) {
                view_more_container_top.setVisibility(View.VISIBLE);
                if (itemCount > MENU_ITEM_COUNT_PER_LINE) {
                    view_divider_line.setVisibility(View.VISIBLE);
                    view_more_container_bottom.setVisibility(View.VISIBLE);
                }
            }
            // A blank filler takes the unused weight so items keep quarter width instead of
            // stretching. With 2 items it gets weight 2 in the top row, and with 5 items it gets
            // weight 3 in the bottom row. With exactly 4 items the weight-4 filler goes into the
            // bottom row, which stays hidden.
            if (itemCount < MENU_ITEM_COUNT_PER_LINE) {
                View plugView = new View(activity);
                plugView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, MENU_ITEM_COUNT_PER_LINE - itemCount));
                view_more_container_top.addView(plugView);
            } else if (itemCount < MENU_ITEM_COUNT_PER_LINE * 2) {
                View plugView = new View(activity);
                plugView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, MENU_ITEM_COUNT_PER_LINE * 2 - itemCount));
                view_more_container_bottom.addView(plugView);
            }

            // Cancel only dismisses, and the dialog object is kept for the next show().
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // This runs after the export step, so when both flags are set lay_share_qq ends
            // INVISIBLE and keeps its slot, rather than GONE.
            if (hideThreeShare) {
                view.findViewById(R.id.lay_share_qq).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.lay_share_weixin).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.lay_share_wenxin_pyq).setVisibility(View.INVISIBLE);
            }
        } else {
            // A dialog already on screen is dismissed first so the following show() brings it up
            // again with the built layout.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog.show();
    }

    /**
     * Does nothing before the first show(), while no dialog exists.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the state for a later first build. Once the dialog exists, it swaps the lock entry's
     * icon and label in place. The null checks cover a menu built without the lock item, where
     * those views are absent.
     */
    public void setLockState(boolean lockState) {
        mIsLock = lockState;
        if (dialog != null) {
            if (!mIsLock) {
                ImageView view = (ImageView) dialog.findViewById(R.id.img_lock);
                if (view != null) {
                    view.setImageResource(R.drawable.icon_share_locking_default);
                }
                TextView txview = (TextView) dialog.findViewById(R.id.tx_lock_str);
                if (txview != null) {
                    txview.setText("锁定");
                }
            } else {
                ImageView view = (ImageView) dialog.findViewById(R.id.img_lock);
                if (view != null) {
                    view.setImageResource(R.drawable.icon_share_unlocking_default);
                }
                TextView txview = (TextView) dialog.findViewById(R.id.tx_lock_str);
                if (txview != null) {
                    txview.setText("解除锁定");
                }
            }
        }
    }

    /**
     * These show flags take effect only when set before the first show().
     */
    public void setShowReport(boolean showReport) {
        this.mShowReport = showReport;
    }

    public void setShowExport(boolean showExport) {
        this.mShowExport = showExport;
    }

    public void setShowDelete(boolean showDelete) {
        this.mShowDelete = showDelete;
    }

    public void setShowInvite(boolean showInvite) {
        this.mShowInvite = showInvite;
    }

    public void setShowLock(boolean showLock) {
        this.mShowLock = showLock;
    }

    public void setShowMyLock(boolean showMyLock) {
        this.mShowMyLock = showMyLock;
    }

    public void setHideThreeShare(boolean hideThreeShare) {
        this.hideThreeShare = hideThreeShare;
    }
}
