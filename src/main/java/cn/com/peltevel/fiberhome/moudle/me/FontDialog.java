/*
 * Builds a bottom-docked, full-width dialog that holds a FontView. Every size the view reports is
 * first written to the shared FontSizeManager instance and then passed to the optional callback.
 * The cancel button and a touch outside both dismiss it.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.FontView;

public class FontDialog extends Dialog {

	private Context context;
	private FontView fontview;

	public FontDialog(@NonNull Context context) {
		// The one-argument constructor applies the dialog theme, then stores the context before
		// init(), because init() inflates its layout with it.
		this(context, R.style.Theme_Light_NoTitle_Dialog);
		this.context = context;
		init();
	}

	/**
	 * This constructor does not call init(), so a dialog made with it has no content or listeners.
	 */
	public FontDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	private void init() {
		Window win = getWindow();
		// Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.PopUpWindowStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_font,
				null);
		fontview = (FontView) view.findViewById(R.id.fontview);
		fontview.setOnChangeListener(new FontView.OnChangeListener() {

			@Override
			public void onChange(int size) {
				FontSizeManager.getIns().setCurrentFont(size);
				// The callback is read when a change happens, so setFontCallBack may be called
				// after construction.
				if (null != callback)
					callback.sizeChanged(size);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();

					}
				});
		setContentView(view);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

	}

	private FontSizeManager.SizeChangeCb callback;

	public void setFontCallBack(FontSizeManager.SizeChangeCb callBack) {
		this.callback = callBack;
	}

}
