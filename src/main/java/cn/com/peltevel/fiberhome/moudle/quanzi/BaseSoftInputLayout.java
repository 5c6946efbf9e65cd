package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input bar that switches between the soft keyboard and its panels (emotions, more...). Each panel
 * is mapped to the button that opens it, with a key; a panel shows in the container with the
 * keyboard hidden, and a second tap on its button or a tap on the edit text brings the keyboard
 * back.
 */
public abstract class BaseSoftInputLayout extends LinearLayout implements View.OnClickListener {

	private final List<View> showViewList = new ArrayList<>();
	private final Map<View, View> mappingMap = new HashMap<>();
	private boolean inflated;

	public BaseSoftInputLayout(Context context) {
		super(context);
		setup();
	}

	public BaseSoftInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setup();
	}

	private void setup() {
		if (inflated) {
			return;
		}
		inflated = true;
		setOrientation(VERTICAL);
		inflateView();
		EditText edit = getEditText();
		if (edit != null) {
			edit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && isPanelShown()) {
						showSoftInput();
					}
					return false;
				}
			});
		}
		View keyboard = getBtnKeyBoard();
		if (keyboard != null) {
			keyboard.setOnClickListener(this);
		}
		hidePanels();
	}

	protected abstract void inflateView();

	protected abstract View getFrame();

	protected abstract View getBtnEmotion();

	protected abstract View getBtnKeyBoard();

	public abstract EditText getEditText();

	public abstract View getContainer();

	protected void add2ShowViewList(View view) {
		if (view != null && !showViewList.contains(view)) {
			showViewList.add(view);
		}
	}

	protected void removeShowView(View view) {
		showViewList.remove(view);
	}

	/** Maps a button to the panel it opens (key: the panel's number, 16 emotions, 17 more). */
	protected void add2MappingMap(View button, int key, View panel) {
		mappingMap.put(button, panel);
	}

	protected void removeMappingMap(View button) {
		mappingMap.remove(button);
	}

	@Override
	public void onClick(View v) {
		if (v == getBtnKeyBoard()) {
			showSoftInput();
			return;
		}
		final View panel = mappingMap.get(v);
		if (panel == null) {
			return;
		}
		if (panel.getVisibility() == VISIBLE) {
			showSoftInput();
			return;
		}
		hideSoftInput();
		// Shown once the keyboard has gone, so the screen does not jump twice.
		getFrame().postDelayed(new Runnable() {
			@Override
			public void run() {
				showPanel(panel);
			}
		}, 100);
	}

	private void showPanel(View panel) {
		for (View view : showViewList) {
			view.setVisibility(view == panel ? VISIBLE : GONE);
		}
		if (getContainer() != null) {
			getContainer().setVisibility(VISIBLE);
		}
		View btnEmotion = getBtnEmotion();
		if (btnEmotion != null) {
			btnEmotion.setSelected(mappingMap.get(btnEmotion) == panel);
		}
	}

	private boolean isPanelShown() {
		for (View view : showViewList) {
			if (view.getVisibility() == VISIBLE) {
				return true;
			}
		}
		return false;
	}

	private void hidePanels() {
		for (View view : showViewList) {
			view.setVisibility(GONE);
		}
		if (getContainer() != null) {
			getContainer().setVisibility(GONE);
		}
		if (getBtnEmotion() != null) {
			getBtnEmotion().setSelected(false);
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/** Closes the keyboard and every panel. */
	public void hideAll() {
		hideSoftInput();
		hidePanels();
	}

	/** Closes the panels and opens the keyboard on the edit text. */
	public void showSoftInput() {
		hidePanels();
		EditText edit = getEditText();
		if (edit == null) {
			return;
		}
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
