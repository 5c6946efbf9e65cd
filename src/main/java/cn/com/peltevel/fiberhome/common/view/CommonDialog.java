/*
 * A fluent wrapper around a styled Dialog. Title, message, time, one-button or two-button rows and
 * an optional "selected" toggle are configured by chained setters, then show() is called. Parts
 * stay hidden until their setter makes them visible. Text setters for cancel and the single button
 * also install a dismiss-only listener. The toggle writes its state straight to shared preferences
 * under a key that includes the user id.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * 通用dialog
 */
public class CommonDialog {

    /**
     * Package-visible and also exposed by getmDialog(), so callers can reach the raw Dialog for
     * anything the setters don't cover.
     */
    Dialog mDialog;

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private ViewGroup twoBtnLayout;
    private Button confirmBtn;
    private Button cancelBtn;
    private Button oneBtn;
    private View view_selector;
    private TextView tv_select;

    /**
     * Always starts false for a new dialog; the stored preference is written on toggle but not
     * read back here.
     */
    private boolean hasSelected;

    /**
     * Evaluated once when the class is loaded, so the key carries whatever user id the application
     * returned at that moment.
     */
    public static final String state_check = "state_check" + MyApplication.getApplication().getUserId_2();

    public Dialog getmDialog() {
        return mDialog;
    }

    public CommonDialog(final Context context) {
        mDialog = new Dialog(context, R.style.MenuDialogStyle);
        mDialog.setContentView(R.layout.dialog_common_layout);
        titleView = (TextView) mDialog.findViewById(R.id.tx_title);
        contentView = (TextView) mDialog.findViewById(R.id.tx_msg);
        twoBtnLayout = (ViewGroup) mDialog.findViewById(R.id.two_btn);
        confirmBtn = (Button) mDialog.findViewById(R.id.btn_confirm);
        cancelBtn = (Button) mDialog.findViewById(R.id.btn_cancel);
        oneBtn = (Button) mDialog.findViewById(R.id.one_btn);
        timeView = (TextView) mDialog.findViewById(R.id.tx_time);
        view_selector = mDialog.findViewById(R.id.view_selector);
        tv_select = (TextView) mDialog.findViewById(R.id.tv_select);
        // Each tap flips the flag and persists the new value immediately; no confirm step is
        // needed for it to be saved.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasSelected = !hasSelected;
                if (hasSelected) {
                    tv_select.setSelected(true);
                    PreferenceUtils.setPrefBoolean(context,state_check,true);
                } else {
                    tv_select.setSelected(false);
                    PreferenceUtils.setPrefBoolean(context,state_check,false);
                }
            }
        });
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public CommonDialog setSelecterVisible(int visibleStatus) {
        view_selector.setVisibility(visibleStatus);
        return this;
    }

    /**
     * Same as the constructor; it lets a chain start in one expression.
     */
    public static CommonDialog newIns(Context context) {
        return new CommonDialog(context);
    }

    /**
     * The title view becomes visible only through this call, so a dialog without it shows no
     * title.
     */
    public CommonDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setContentText(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * Pass a Gravity value such as 0x11 (Gravity.CENTER). The padding is in raw pixels.
     */
    public CommonDialog setContentGravity(int gravity) {
        // Sets the vertical padding together with the gravity, so it applies only when a gravity
        // is set.
        contentView.setPadding(0, 20, 0, 20);
        contentView.setGravity(gravity);
        return this;
    }

    public CommonDialog setTime(String content) {
        timeView.setText(content);
        timeView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The two-button row becomes visible only through a confirm-text setter; setCancelText alone
     * leaves it hidden.
     */
    public CommonDialog setComfirmText(String comfirm) {
        confirmBtn.setText(comfirm);
        twoBtnLayout.setVisibility(View.VISIBLE);
        return this;
    }


    public CommonDialog setComfirmText(int resId) {
        confirmBtn.setText(resId);
        twoBtnLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Order matters: a later setCancelText call replaces this listener with the dismiss-only one.
     */
    public CommonDialog setCancelClick(View.OnClickListener l) {
        cancelBtn.setOnClickListener(l);
        return this;
    }

    /**
     * No default listener is set on confirm, so a handler that should close the dialog must call
     * dismiss() itself.
     */
    public CommonDialog setComfirmClick(View.OnClickListener l) {
        confirmBtn.setOnClickListener(l);
        return this;
    }

    public CommonDialog setCancelText(String cancel) {
        cancelBtn.setText(cancel);
        // Clicking cancel only dismisses the dialog; use setCancelClick after this to do more.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CommonDialog setCancelText(int resId) {
        cancelBtn.setText(resId);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Like the cancel text setters, this replaces any earlier setOneBtnClick listener, so set text
     * first and the click handler after it.
     */
    public CommonDialog setOneBtnText(String text) {
        oneBtn.setText(text);
        oneBtn.setVisibility(View.VISIBLE);
        oneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Same as the String overload, with the text taken from a string resource.
     */
    public CommonDialog setOneBtnText(int resId) {
        oneBtn.setText(resId);
        oneBtn.setVisibility(View.VISIBLE);
        oneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Overrides the dismiss-only listener from setOneBtnText when called after it.
     */
    public CommonDialog setOneBtnClick(View.OnClickListener l) {
        oneBtn.setOnClickListener(l);
        return this;
    }

    /**
     * Returns this, so the instance can be kept for a later dismiss().
     */
    public CommonDialog show() {
        mDialog.show();
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Unlike setCancelable, this affects only touches outside the dialog window.
     */
    public CommonDialog setCanceledOnTouchOutside(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Gives direct access, for example to change its style after the chain has run.
     */
    public Button getCancelBtn() {
        return cancelBtn;
    }

    public CommonDialog dismiss() {
        mDialog.dismiss();
        return this;
    }
}
