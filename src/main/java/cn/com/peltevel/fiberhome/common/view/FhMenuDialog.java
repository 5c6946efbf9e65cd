/*
 * Builds a full-width dialog of stacked menu buttons from Menu entries. addMenus inflates the
 * layout, hides its cancel button and fills the container with buttons separated by one-pixel grey
 * dividers, picking rounded or square backgrounds by position. addMenu later appends one entry and
 * restyles the old last row. addMenu has no effect until addMenus has created the container, and
 * startShow shows the dialog, so the usual order is newInst, then addMenus, then an optional
 * addMenu, then startShow.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FhMenuDialog extends Dialog {

    /**
     * Holds every Menu added so far; addMenu checks it to skip entries whose funName is already
     * present.
     */
    private List<Menu> menuList = new ArrayList<>();
    private Context context;
    /**
     * Set by addMenus and null until then, which makes addMenu return without change.
     */
    private ViewGroup layContainer;
    private ViewGroup.LayoutParams lpItem;
    private ViewGroup.LayoutParams lpDevider;
    /**
     * Base spacing unit of 10dp in pixels; buttons use twice it left and right and one and a half
     * times it top and bottom, e.g. a 30px spacing gives padding 60, 45, 60, 45.
     */
    private int spacing = BaseUtils.dipToPx(10);

    public static class Menu {
        public String funName;
        public View.OnClickListener listener;
        public int textColor;

        public Menu(String funName, View.OnClickListener listener) {
            this.funName = funName;
            this.listener = listener;
        }

        public Menu(String funName, View.OnClickListener listener, int textColor) {
            this.funName = funName;
            this.listener = listener;
            this.textColor = textColor;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof Menu) {
                Menu other = (Menu) o;
                if (other.funName.equals(this.funName)) {
                    return true;
                }
            }
            return false;
        }
    }

    public FhMenuDialog(Context context) {
        super(context, R.style.Theme_Light_NoTitle_Dialog);
        this.context = context;
        // Items are full width and 50dp tall; dividers are full width and one pixel tall, and both
        // params objects are shared by every row.
        lpItem = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(50));
        lpDevider = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

    }

    public static FhMenuDialog newInst(Context context) {
        return new FhMenuDialog(context);
    }

    public FhMenuDialog addMenus(List<Menu> menuList) {
        return addMenus(menuList, true);
    }

    /**
     * 将菜单加到菜单对话框
     */
    public FhMenuDialog addMenus(List<Menu> menuList, boolean canCancel) {
        // Calling addMenus again inflates a fresh layout and replaces the content view, so only
        // the newly passed list gets buttons, although menuList keeps the older entries too.
        this.menuList.addAll(menuList);

        Window window = getWindow();
        // Removes the decor padding and stretches the window to full width so the menu spans edge
        // to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_center_menu, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);
        layContainer = (ViewGroup) view.findViewById(R.id.lay_container);

        for (int i = 0; i < menuList.size(); i++) {
            Menu bottomMenu = menuList.get(i);
            Button menuButton = new Button(context);
            menuButton.setLayoutParams(lpItem);
            int backgroundResId = R.drawable.selector_r3_ffffffff;
            // A single item keeps the fully rounded background; with several, the first is rounded
            // on top, the last on the bottom, and the middle ones are square, e.g. three items
            // give top, plain, bottom.
            if (menuList.size() > 1) {
                if (i == 0) {
                    backgroundResId = R.drawable.selector_r3_top_ffffffff;
                } else if (i == menuList.size() - 1) {
                    backgroundResId = R.drawable.selector_r3_bottom_ffffffff;
                } else {
                    backgroundResId = R.drawable.selector_ffffffff;
                }
            }
            menuButton.setBackgroundResource(backgroundResId);
            menuButton.setPadding(spacing * 2, spacing * 3 / 2, spacing * 2, spacing * 3 / 2);
            menuButton.setGravity(Gravity.LEFT);
            menuButton.setText(bottomMenu.funName);
            // A textColor of 0 means unset and falls back to dark grey 0xff3d3d3d, so fully
            // transparent black cannot be chosen.
            menuButton.setTextColor(bottomMenu.textColor == 0 ? 0xff3d3d3d : bottomMenu.textColor);
            menuButton.setTextSize(16);

            menuButton.setOnClickListener(bottomMenu.listener);

            layContainer.addView(menuButton);

            // Dividers go only between buttons, so n items give n-1 dividers and the last child is
            // always a button.
            if (i != menuList.size() - 1) {
                View viewDevider = new View(context);
                viewDevider.setLayoutParams(lpDevider);
                viewDevider.setBackgroundColor(0xffcccccc);
                layContainer.addView(viewDevider);
            }
        }
        this.setContentView(view);
        this.setCanceledOnTouchOutside(canCancel);
        this.setCancelable(canCancel);
        return this;
    }

    /**
     * 增加新菜单
     */
    public FhMenuDialog addMenu(Menu bottomMenu) {
        if (layContainer != null && layContainer.getChildCount() >= 0) {
            if (menuList == null || !menuList.contains(bottomMenu)) {
                int childCnt = layContainer.getChildCount();
                // The current last child is a button that must lose its bottom rounding: it
                // becomes rounded on top if it was the only row, square otherwise; with no
                // children getChildAt returns null and this step is skipped.
                View childView = layContainer.getChildAt(childCnt - 1);
                if (childView != null) {
                    if (childCnt == 1) {
                        childView.setBackgroundResource(R.drawable.selector_r3_top_ffffffff);
                    } else {
                        childView.setBackgroundResource(R.drawable.selector_ffffffff);
                    }
                }
                if (childCnt > 0) {
                    View viewDevider = new View(context);
                    viewDevider.setLayoutParams(lpDevider);
                    viewDevider.setBackgroundColor(0xffcccccc);
                    layContainer.addView(viewDevider);
                }
                // The new entry always becomes the bottom row with the rounded-bottom background.
                menuList.add(bottomMenu);
                Button menuButton = new Button(context);
                menuButton.setLayoutParams(lpItem);
                menuButton.setBackgroundResource(R.drawable.selector_r3_bottom_ffffffff);
                menuButton.setPadding(spacing * 2, spacing * 3 / 2, spacing * 2, spacing * 3 / 2);
                menuButton.setGravity(Gravity.LEFT);
                menuButton.setText(bottomMenu.funName);
                menuButton.setTextColor(bottomMenu.textColor == 0 ? 0xff3d3d3d : bottomMenu.textColor);
                menuButton.setTextSize(16);

                menuButton.setOnClickListener(bottomMenu.listener);
                layContainer.addView(menuButton);
            }
        }

        return this;
    }

    public FhMenuDialog startShow() {
        show();
        return this;
    }
}
