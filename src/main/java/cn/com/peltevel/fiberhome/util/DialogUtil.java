/*
 * Builds and shows the app's dialogs: static helpers either show a dialog at once or return a
 * configured, unshown Dialog, and three nested builders assemble confirm dialogs and a centered
 * menu step by step. Each helper inflates a layout, fills its views, then adjusts the dialog
 * Window's LayoutParams, gravity and animation. The builders keep the Dialog and its looked-up
 * views in fields, so create must run before the setters and show. Views come from the passed
 * Activity or Context, from the application, or, in one helper, the dialog is attached to whatever
 * ActivityCollector.getTop() returns.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.moudle.register_login.PhoneActivity;

import java.util.List;

/**
 * Holds only static members and nested builders and keeps no state of its own.
 */
public class DialogUtil {

    /**
     * Shows a fixed message with a single button through CommonDialog's chained setters, passing
     * setCancelable(false); the caller supplies only the context.
     */
    public static void showGagDialog(Context context) {
        new CommonDialog(context)
                .setContentText("您当前处于禁言状态，如有疑问可联系管理员\nsupport@service.example")
                .setOneBtnText("知道了").setCancelable(false)
                .show();
    }

    /**
     * Takes no context: the dialog is built on whatever ActivityCollector.getTop() returns, while
     * its view is inflated from the application. point and treasure get a leading plus, so "5"
     * shows as "+5", and a null shows as "+null" through string concatenation.
     */
    public static void showKnowledgeNotice(String notifycontent, String point, String treasure) {
        // 首先设置Dialog组件
        final Dialog dialog = new Dialog(ActivityCollector.getTop(), R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        // The BaseUtils.dip(50) side padding on the decor view, together with the MATCH_PARENT
        // width below, keeps the card inset from both screen edges.
        win.getDecorView().setPadding(BaseUtils.dip(50), 0, BaseUtils.dip(50), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // setAttributes pushes the edited width and height to the window.
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);// 设置Dialog位于中间
        win.setWindowAnimations(R.style.signWindowStyle);// 弹出动画使用style
        // 获取 Dialog View
        View dialogview = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.layout_notice_jifen, null);
        ((TextView) dialogview.findViewById(R.id.tv_jingyan)).setText("+" + point);
        ((TextView) dialogview.findViewById(R.id.tv_jifen)).setText("+" + treasure);
        ((TextView) dialogview.findViewById(R.id.tv_content)).setText(notifycontent);
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);// 设置Dialog可取消
        dialog.show();

    }

    /**
     * Shows a centered one-button message. Tapping the button closes the dialog first and then
     * forwards the click, so the listener runs after the close and may be null. A null or empty
     * btnText keeps the button text from the layout.
     */
    public static void showSingleBtnDialog(Context context, String content, String btnText, final View.OnClickListener btnClickListener) {
        // 首先设置Dialog组件
        final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);// 设置Dialog位于中间
        win.setWindowAnimations(R.style.signWindowStyle);// 弹出动画使用style
        // 获取 Dialog View
        View view = LayoutInflater.from(MyApplication.getApplication()).inflate(R.layout.dialog_single_btn, null);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        TextView tvOk = ((TextView) view.findViewById(R.id.tv_ok));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the close counts as a cancel, the same as a
                // back-key close.
                dialog.cancel();
                if (btnClickListener != null) btnClickListener.onClick(v);
            }
        });
        if (!TextUtils.isEmpty(btnText)) tvOk.setText(btnText);
        dialog.setContentView(view);
        dialog.setCancelable(true);// 设置Dialog可取消
        dialog.show();

    }

    /**
     * @return Dialog
     * @说明: 获取菜单Dialog
     */
    public static Dialog getMenuDialog(Activity context, View view, int gravity) {
        // Returns the dialog unshown with the caller's whole content view; gravity, such as
        // Gravity.CENTER or Gravity.BOTTOM, places the window. showPayPasswordError builds on this
        // helper.
        Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
        dialog.setContentView(view); // 设置你的布局
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenW = ScreenUtils.getScreenWidth(context);
        lp.width = screenW;
        window.setGravity(gravity);
        return dialog;
    }

    /**
     * Builds, without showing, a 120 by 120 dp loading box from the loadingdialog layout with text
     * as its tip. Neither the back key nor an outside touch closes it, so the caller must dismiss
     * it. With showInBottom the box sits 80 dp above the bottom edge; otherwise its placement is
     * left to the style.
     */
    public static Dialog getCustomeDialog(Activity activity, int style,
                                          String text, boolean showInBottom) {
        // 创建自定义样式dialog
        View loadingView = View.inflate(activity, R.layout.loadingdialog, null);
        ((TextView) loadingView.findViewById(R.id.tip)).setText(text);
        Dialog dialog = new Dialog(activity, style);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(loadingView);// 设置布局
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置Dialog的宽度高度
        lp.width = DensityUtils.dip2px(activity, 120);
        lp.height = DensityUtils.dip2px(activity, 120);
        lp.x = 0;
        if (showInBottom) {
            lp.y = DensityUtils.dip2px(activity, 80);
            lp.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Same pattern as getCustomeDialog, using the dialog_notice_pic layout and setting width and
     * height to 140 dp in its LayoutParams. The user cannot cancel it, and it is returned unshown.
     */
    public static Dialog getCustomeNoticeDialog(Activity activity, int style, String noticeStr) {
        // 创建自定义样式dialog
        View loadingView = View.inflate(activity, R.layout.dialog_notice_pic, null);
        ((TextView) loadingView.findViewById(R.id.tip)).setText(noticeStr);
        Dialog dialog = new Dialog(activity, style);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(loadingView);// 设置布局
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置Dialog的宽度高度
        lp.width = DensityUtils.dip2px(activity, 140);
        lp.height = DensityUtils.dip2px(activity, 140);
        return dialog;
    }

    /**
     * @param resources 图片资源文件
     * @说明: 自定义对话框
     */
    public static Dialog getCustomeDialog2(Activity activity, String text,
                                           int resources) {
        // resources == -1 is the sentinel for no icon: it picks the text-only layout and a 120 by
        // 50 dp size. Any other value is a drawable id, set as the icon background, and gives a
        // 120 by 120 dp box. Unlike the other loading dialogs, this one closes on the back key or
        // an outside touch.
        View loadingView = null;
        if (resources == -1) {
            // 创建自定义样式dialog
            loadingView = View.inflate(activity, R.layout.loadingdialog_text,
                    null);
        } else {
            loadingView = View.inflate(activity, R.layout.loadingdialog2, null);
            ((ImageView) loadingView.findViewById(R.id.icon))
                    .setBackgroundResource(resources);
        }
        ((TextView) loadingView.findViewById(R.id.tip)).setText(text);
        Dialog dialog = new Dialog(activity, R.style.loadingDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(loadingView);// 设置布局
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置Dialog的宽度高度
        if (resources == -1) {
            lp.width = DensityUtils.dip2px(activity, 120);
            lp.height = DensityUtils.dip2px(activity, 50);
        } else {
            lp.width = DensityUtils.dip2px(activity, 120);
            lp.height = DensityUtils.dip2px(activity, 120);
        }
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * 显示邀请码Dialog
     */
    public static Dialog showInviteDialog(final Activity context) {
        // Delegates with an empty title, which the overload treats as keeping the layout's title.
        return showInviteDialog(context, "");
    }

    /**
     * 显示邀请码Dialog
     *
     * @param title
     */
    public static Dialog showInviteDialog(final Activity context, final String title) {
        // Returns the dialog unshown. Only the cancel button is wired here, and it just dismisses
        // the dialog.
        final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_invite, null));

        // A null or empty title leaves the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            titleView.setText(title);
        }

        Button btCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenW = ScreenUtils.getScreenWidth(context);
        lp.width = screenW;
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Reuses getMenuDialog with the blue confirm layout to make a two-button error prompt: the
     * message line is hidden and the bold title carries the text. Confirm dismisses the dialog and
     * then calls PhoneActivity.toActivity with the activity and the code 3; cancel only dismisses.
     */
    public static void showPayPasswordError(final Activity activity) {
        final Dialog dialog = getMenuDialog(activity, LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);

        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        msgView.setVisibility(View.GONE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText("支付密码错误，请重试");
        confirmBtn.setText("忘记密码");
        cancelBtn.setText("取消");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Dismissed first, so the dialog is closed before the navigation call runs.
                dialog.dismiss();
                PhoneActivity.toActivity(activity, 3);

            }
        });
        dialog.show();
    }

    /**
     * Chained builder for a confirm dialog with a title, a message and two buttons. Call init,
     * then create, then any setters, then show. Setters that null-check their view do nothing
     * before create, and show returns null if create never ran.
     */
    public static class DialogBuidler {
        private Dialog dialog;

        private Button confirmBtn, cancelBtn;
        private TextView tv_content, tx_title;

        public static DialogBuidler init() {
            return new DialogBuidler();
        }

        /**
         * Each call replaces the previous dialog and views, so one builder instance serves one
         * dialog at a time.
         */
        public DialogBuidler create(final Activity context, boolean canCancel) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
            dialog = new Dialog(context, R.style.MenuDialogStyle);
            dialog.setContentView(view);

            tx_title = (TextView) dialog.findViewById(R.id.tx_title);
            confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
            cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            tv_content = (TextView) dialog.findViewById(R.id.tx_msg);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置Dialog点击空白处是否可以取消
            dialog.setCancelable(canCancel);
            int screenW = ScreenUtils.getScreenWidth(context);
            lp.width = screenW;
            window.setGravity(Gravity.CENTER);
            return this;
        }

        public Dialog show() {
            if (dialog != null) {
                dialog.show();
            }
            return dialog;
        }

        public DialogBuidler setCancelText(String text) {
            if (cancelBtn != null) {
                cancelBtn.setText(text);
            }
            return this;
        }

        /**
         * visible takes a View constant such as View.VISIBLE or View.GONE.
         */
        public DialogBuidler setTitleVisible(int visible) {
            if (tx_title != null) {
                tx_title.setVisibility(visible);
            }
            return this;
        }

        public DialogBuidler setTitle(String string) {
            if (tx_title != null) {
                tx_title.setText(string);
            }
            return this;
        }

        public DialogBuidler setCancelBtnVisible(int visible) {
            if (cancelBtn != null) {
                cancelBtn.setVisibility(visible);
            }
            return this;
        }

        public DialogBuidler setContent(String content) {
            if (content != null) {
                // Newlines become <br /> before HTML parsing because HTML treats a raw newline as
                // plain whitespace; for example "a\nb" becomes "a<br />b" and renders on two
                // lines. Other markup in content is interpreted as well, and a null content keeps
                // the layout text.
                tv_content.setText(Html.fromHtml(content.replace("\n", "<br />")));
            }
            return this;
        }

        public DialogBuidler setCancelListener(View.OnClickListener cancelListener) {
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(cancelListener);
            }
            return this;
        }

        public DialogBuidler setConfirmTeet(String text) {
            if (confirmBtn != null) {
                confirmBtn.setText(text);
            }
            return this;
        }

        public DialogBuidler setConfirmListener(View.OnClickListener confirmListener) {
            if (confirmBtn != null) {
                confirmBtn.setOnClickListener(confirmListener);
            }
            return this;
        }
    }

    /**
     * Same chained flow as DialogBuidler, on the dialog_confirm_style_blue_update_new layout, with
     * no title view and an extra hint line under the message.
     */
    public static class NewDialogBuidler {
        private Dialog dialog;

        private Button confirmBtn, cancelBtn;
        private TextView tv_content, tv_content_hint;

        public static NewDialogBuidler init() {
            return new NewDialogBuidler();
        }

        public NewDialogBuidler create(final Activity context, boolean canCancel) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update_new, null);
            dialog = new Dialog(context, R.style.MenuDialogStyle);
            dialog.setContentView(view);

            confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
            cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            tv_content = (TextView) dialog.findViewById(R.id.tx_msg);
            tv_content_hint = (TextView) dialog.findViewById(R.id.tx_msg_hint);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置Dialog点击空白处是否可以取消
            dialog.setCancelable(canCancel);
            int screenW = ScreenUtils.getScreenWidth(context);
            lp.width = screenW;
            window.setGravity(Gravity.CENTER);
            return this;
        }

        public Dialog show() {
            if (dialog != null) {
                dialog.show();
            }
            return dialog;
        }

        public NewDialogBuidler setCancelText(String text) {
            if (cancelBtn != null) {
                cancelBtn.setText(text);
            }
            return this;
        }

        public NewDialogBuidler setCancelBtnVisible(int visible) {
            if (cancelBtn != null) {
                cancelBtn.setVisibility(visible);
            }
            return this;
        }

        public NewDialogBuidler setContentHint(String hint) {
            // The hint view is only ever switched to VISIBLE here; a null or empty hint leaves its
            // text and visibility as the layout defines them.
            if (!TextUtils.isEmpty(hint)) {
                tv_content_hint.setText(hint);
                tv_content_hint.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public NewDialogBuidler setContent(String content) {
            // Plain text, unlike DialogBuidler.setContent, so no HTML is parsed and newlines show
            // as typed.
            if (content != null) {
                tv_content.setText(content);
            }
            return this;
        }

        public NewDialogBuidler setCancelListener(View.OnClickListener cancelListener) {
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(cancelListener);
            }
            return this;
        }

        public NewDialogBuidler setConfirmTeet(String text) {
            if (confirmBtn != null) {
                confirmBtn.setText(text);
            }
            return this;
        }

        public NewDialogBuidler setConfirmListener(View.OnClickListener confirmListener) {
            if (confirmBtn != null) {
                confirmBtn.setOnClickListener(confirmListener);
            }
            return this;
        }
    }

    /**
     * Builds a centered dialog whose rows come from a list of Menu items, laid out as buttons with
     * dividers inside lay_container. Call init with a context, then create, optionally
     * setCancelListener and setCancelText, then show or complete. create must come before the
     * cancel setters because it assigns btnCancel; addMenu appends rows after create.
     */
    public static class CenterMenuBuidler {
        private Context context;
        private Dialog dialog;
        private Button btnCancel;
        private ViewGroup layContainer;

        /**
         * One row of the menu. A title row is drawn bold, centered and disabled; other rows carry
         * a click listener. A textColor of 0 means the default 0xff3d3d3d, so only the
         * three-argument constructor changes the colour.
         */
        public static class Menu {
            public Menu(boolean isTitle, String funName) {
                super();
                this.isTitle = isTitle;
                this.funName = funName;
            }

            public Menu(String funName, View.OnClickListener listener) {
                super();
                this.funName = funName;
                this.listener = listener;
            }

            public Menu(String funName, View.OnClickListener listener, int textColor) {
                super();
                this.funName = funName;
                this.listener = listener;
                this.textColor = textColor;
            }

            public boolean isTitle;// 是否是标题项
            public String funName;
            public View.OnClickListener listener;
            public int textColor;
        }

        public static CenterMenuBuidler init(Context context) {
            CenterMenuBuidler cb = new CenterMenuBuidler();
            cb.context = context;
            return cb;
        }

        public CenterMenuBuidler create(List<Menu> menuList, boolean canCancel, boolean shadow) {
            // shadow chooses between the two no-title themes; false picks the no-shadow one.
            dialog = new Dialog(context, shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            Window window = dialog.getWindow();
            // Zero decor padding plus a MATCH_PARENT width makes the window span the full screen
            // width, so any inset must come from the layout.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_center_menu, null);

            btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            // The cancel button starts hidden and appears only once setCancelListener is called.
            btnCancel.setVisibility(View.GONE);
            layContainer = (ViewGroup) view.findViewById(R.id.lay_container);
            // A single LayoutParams instance, 1 pixel high, is shared by every divider, so
            // changing it would change all of them.
            ViewGroup.LayoutParams lpDevider = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            int padding = BaseUtils.dipToPx(12);
            for (int i = 0; i < menuList.size(); i++) {
                Menu bottomMenu = menuList.get(i);
                Button menuButton = new Button(context);
                // The background follows the row's position. A list of one keeps
                // selector_r3_ffffffff. With three items, index 0 gets the top selector (the __
                // variant when it is a title), index 1 gets selector_ffffffff and index 2 gets the
                // bottom selector.
                int backgroundResId = R.drawable.selector_r3_ffffffff;
                if (menuList.size() > 1) {
                    if (i == 0) {
                        if (bottomMenu.isTitle) {
                            backgroundResId = R.drawable.selector_r3_top_ffffffff__;
                        } else {
                            backgroundResId = R.drawable.selector_r3_top_ffffffff;
                        }
                    } else if (i == menuList.size() - 1) {
                        backgroundResId = R.drawable.selector_r3_bottom_ffffffff;
                    } else {
                        backgroundResId = R.drawable.selector_ffffffff;
                    }
                }

                if (bottomMenu.isTitle) {
                    menuButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(50)));
                    menuButton.setGravity(Gravity.CENTER);
                    menuButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // Disabled so the title row ignores taps; it gets no listener either.
                    menuButton.setEnabled(false);
                } else {
                    menuButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(47)));
                    menuButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    menuButton.setOnClickListener(bottomMenu.listener);
                    menuButton.setPadding(padding, 0, 0, 0);
                }

                menuButton.setText(bottomMenu.funName);
                menuButton.setBackgroundResource(backgroundResId);
                menuButton.setTextColor(bottomMenu.textColor == 0 ? 0xff3d3d3d : bottomMenu.textColor);
                menuButton.setTextSize(16f);
                layContainer.addView(menuButton);

                // Dividers go only between rows, so n items get n - 1 dividers; three items give
                // button, divider, button, divider, button.
                if (i != menuList.size() - 1) {
                    View viewDevider = new View(context);
                    viewDevider.setLayoutParams(lpDevider);
                    viewDevider.setBackgroundColor(0xffcccccc);
                    layContainer.addView(viewDevider);
                }
            }

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(canCancel);// 设置点击Dialog以外是否消失
            dialog.setCancelable(canCancel);// 设置点击Dialog以外或按返回键是否消失
            return this;
        }

        public CenterMenuBuidler setCancelListener(View.OnClickListener cancelListener) {
            // Setting a listener here is also what makes the cancel row visible.
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(cancelListener);
            return this;
        }

        public CenterMenuBuidler setCancelText(int resId) {
            btnCancel.setText(resId);
            return this;
        }

        public CenterMenuBuidler setCancelText(String text) {
            btnCancel.setText(text);
            return this;
        }

        public Dialog show() {
            // Relies on create having run, since dialog is null before it.
            dialog.show();
            return dialog;
        }


        public void dismiss() {
            // The isShowing check makes the call harmless before show, after the user has closed
            // the dialog, or when repeated.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * 动态添加按钮
         *
         * @param bottomMenu
         */
        public void addMenu(Menu bottomMenu) {
            // Appends a row after the existing ones, with no divider and always the bottom
            // selector background, whatever its position; without create it is skipped silently.
            // Padding is 2 × spacing sideways and 1.5 × spacing vertically, cast to int, so a
            // spacing of 30 px gives 60 and 45. isTitle is ignored, so the row always takes the
            // listener.
            if (layContainer != null) {
                ViewGroup.LayoutParams lpItem = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(50));

                int spacing = BaseUtils.dipToPx(10);
                Button menuButton = new Button(context);
                menuButton.setLayoutParams(lpItem);
                menuButton.setBackgroundResource(R.drawable.selector_r3_bottom_ffffffff);
                menuButton.setPadding(spacing * 2, (int) (spacing * 1.5f), spacing * 2, (int) (spacing * 1.5f));
                menuButton.setGravity(Gravity.LEFT);
                menuButton.setText(bottomMenu.funName);
                menuButton.setTextColor(bottomMenu.textColor == 0 ? 0xff3d3d3d : bottomMenu.textColor);
                menuButton.setTextSize(16f);
                menuButton.setOnClickListener(bottomMenu.listener);

                layContainer.addView(menuButton);
            }
        }

        /**
         * Returns the built dialog without showing it, leaving show and dismiss to the caller; it
         * is null before create.
         */
        public Dialog complete() {
            return dialog;
        }
    }
}
