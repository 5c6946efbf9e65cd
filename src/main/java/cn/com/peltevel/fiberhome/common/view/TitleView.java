/*
 * Builds a navigation bar from view_title, with a centred title, left and right LinearLayout menu
 * areas, a right text view, a divider and a loading spinner. Menu overloads chain down to
 * createDrawableMenu or createTextMenu, then to addViewToLeftLayout or addViewToRightLayout, which
 * add the view at once or 100 ms later when withAnim is set. Drawable menus and most directly
 * added views take ids from a counter shared by every TitleView; text menus do not. The fields
 * layF, imageView, tv_back and finishBt keep only the most recently created menu parts, and the
 * getters and setLeftTextColor read them.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

public class TitleView extends FrameLayout {
	private LinearLayout layLeft;
	private LinearLayout layRight;
	private ImageView imgLoading;
	private TextView txTitle;
	/**
	 * Static, so the count continues across every TitleView in the process: the first registered
	 * menu gets 1073741823 (Integer.MAX_VALUE / 2), the next 1073741824, and so on.
	 */
	private static int menuId = Integer.MAX_VALUE / 2;
	private TextView textRight;
	private View view_divider;
	private Button finishBt;
	private ImageView imageView;
	private FrameLayout layF;
	private TextView tv_back;

	public LinearLayout getLayRight() {
		return layRight;
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches view_title's contents directly to this FrameLayout,
		// so the findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.view_title, this);
		txTitle = (TextView) findViewById(R.id.tx_title);
		layLeft = (LinearLayout) findViewById(R.id.layout_left);
		layRight = (LinearLayout) findViewById(R.id.layout_right);
		textRight = (TextView) findViewById(R.id.text_right);
		view_divider = findViewById(R.id.view_divider);
		imgLoading = (ImageView) findViewById(R.id.img_loading);
		// If view_title leaves img_loading visible, this hides it and stops its animation;
		// otherwise the early return makes it a no-op.
		setLoadingVisibility(false);

		// Runs after super(context, attrs), so it replaces any background given in the XML
		// attributes.
		setBackgroundResource(R.drawable.navigation_bar);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TitleView);
		// Index 0 is the first attribute of the TitleView styleable; getString returns null when
		// the layout does not set it.
		String title = ta.getString(0);
		txTitle.setText(title);
		ta.recycle();
	}

	public TextView getTextRight() {
		return textRight;
	}

	public void setLoadingVisibility(boolean isShow) {
		// Returns early when the spinner already matches the request, so start or stop runs only
		// on a real change. Hiding uses INVISIBLE, so the spinner keeps its space. The background
		// of img_loading must be an AnimationDrawable or the cast below fails.
		if ((isShow && imgLoading.getVisibility() == View.VISIBLE)
				|| (!isShow && imgLoading.getVisibility() != View.VISIBLE)) {
			return;
		}
		imgLoading.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading
				.getBackground();
		if (isShow) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}

	public void setBackGround(int resId) {
		// The int goes to setBackgroundColor, so it is treated as a color value, not a resource
		// id; alpha 127 of 255 leaves the background about half opaque.
		setBackgroundColor(resId);
		getBackground().setAlpha(127);
	}

	public void setBackGround2(int resId) {
		// Clears the current background, navigation_bar by default, before the int is applied as a
		// color.
		setBackgroundResource(0);
		setBackgroundColor(resId);
	}
	public void setBackgroundColor2(int color) {
		setBackgroundColor(color);
	}
	/**
	 * 设置左侧和右侧菜单是否可点击
	 */
	public void setIntercept(boolean enable){
		// Only the current direct children are toggled; menus added later, including ones still
		// waiting in a withAnim post, keep their own enabled state.
		for (int i = 0; i < layLeft.getChildCount(); i++) {
			layLeft.getChildAt(i).setEnabled(enable);
		}
		for (int i = 0; i < layRight.getChildCount(); i++) {
			layRight.getChildAt(i).setEnabled(enable);
		}
	}

	public void setTitle(int textId) {
		txTitle.setText(textId);
	}

	public TextView getTitleView() {
		return txTitle;
	}

	public void setTitle(final int newTitle, final Animation dismiss,
			final Animation show, long delay) {
		// Dismiss starts at once and the swap is queued on txTitle; after delay ms the new text is
		// set, the old animation cleared and show started, whether or not dismiss has finished.
		txTitle.startAnimation(dismiss);
		txTitle.postDelayed(new Runnable() {

			@Override
			public void run() {
				txTitle.setText(newTitle);
				txTitle.clearAnimation();
				txTitle.startAnimation(show);
			}
		}, delay);
	}

	public void setTitle(String str) {
		txTitle.setText(str);
	}

	/**
	 * 设置Title颜色
	 */
	public void setTitleColor(int textColor) {
		txTitle.setTextColor(textColor);
	}

	/**
	 * 设置右TextView颜色
	 */
	public void setTextRightColor(int textColor) {
		textRight.setTextColor(textColor);
	}

	public View addLeftDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener) {
		return addLeftDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, false);
	}

	/**
	 * 左侧添加带图标和文字的item
	 */
	public View addLeftDrawableMenuWithText(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener) {
		return addLeftDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, false, true);
	}
	/**
	 * 清空左列表后添加带图标item
	 */	
	public View setLeftDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener) {
		// removeAllViewsInLayout clears without requesting a layout pass; the addView that follows
		// requests one.
		layLeft.removeAllViewsInLayout();
		return addLeftDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, false);
	}
	public View addLeftDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener, boolean withAnim) {
		return addLeftDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, withAnim, false);
	}

	/**
	 * 左侧添加带图标item
	 * 
	 * @param withText
	 *            是否带文字
	 */
	public View addLeftDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip, OnClickListener onMenuClickListener,
			boolean withAnim, boolean withText) {
		// Every left drawable overload ends here. The frame fills the bar height and wraps its
		// width, with 10 dip of padding on each side around an icon sized widthDip by heightDip
		// through BaseUtils.dip.
		View view = createDrawableMenu(context, drawableId, widthDip,
				heightDip, onMenuClickListener, withText);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int left = BaseUtils.dip(getContext(), 10);
		int right = BaseUtils.dip(getContext(), 10);
		view.setPadding(left, 0, right, 0);
		view.setLayoutParams(LP);
		// With withAnim the view joins layLeft only 100 ms later, so it is not yet attached when
		// returned, but its id is assigned now.
		addViewToLeftLayout(view, withAnim);
		setIdTagForMenu(view);
		return view;
	}

	public View addLeftDrawableFinish(Activity context) {
		return addLeftDrawableFinish(context, null, false);
	}

	public View addLeftDrawableFinish(Activity context, OnClickListener listener) {
		return addLeftDrawableFinish(context, listener, false);
	}

	public View addLeftDrawableFinish(final Activity context,
			OnClickListener listener, boolean withAnim) {
		// A null listener falls back to one that finishes the hosting activity; the back icon is
		// fixed at 20 by 20 dip.
		View view = createDrawableMenu(context, R.drawable.btn_back, 20, 20,
				listener == null ? new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						context.finish();
					}
				} : listener, false);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int left = BaseUtils.dip(getContext(), 10);
		// The right padding is 20 dip, twice the usual 10, which leaves a wider gap after the back
		// arrow.
		int right = BaseUtils.dip(getContext(), 20);
		view.setPadding(left, 0, right, 0);
		view.setLayoutParams(LP);
		addViewToLeftLayout(view, withAnim);
		setIdTagForMenu(view);
		return view;
	}

	public View addRightDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener) {
		return addRightDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, false);
	}
	/**
	 * 清空右列表后添加带图标item
	 */
	public View setRightDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener) {
		layRight.removeAllViewsInLayout();
		return addRightDrawableMenu(context, drawableId, widthDip, heightDip,
				onMenuClickListener, false);
	}

	public View addRightDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener, boolean withAnim) {
		// Right drawable menus always use the icon-only layout; padding and params match the left
		// version.
		View view = createDrawableMenu(context, drawableId, widthDip,
				heightDip, onMenuClickListener, false);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int left = BaseUtils.dip(getContext(), 10);
		int right = BaseUtils.dip(getContext(), 10);
		view.setPadding(left, 0, right, 0);
		view.setLayoutParams(LP);
		addViewToRightLayout(view, withAnim);
		setIdTagForMenu(view);
		return view;
	}

	public View addLeftMenu(View view) {
		addViewToLeftLayout(view, false);
		setIdTagForMenu(view);
		return view;
	}

	public void addRightMenu(View view) {
		// Unlike addRightMenu(Context, View), this replaces everything on the right and assigns no
		// id.
		layRight.removeAllViewsInLayout();
		layRight.addView(view);
	}
	
	public void setLeftMenu(View view) {
		removeAllLeftMenu(false);
		addLeftMenu(view);
	}
	
	public void addRightMenuWidthOriginal(View view) {
		// Appends without clearing the right side and without assigning an id.
		layRight.addView(view);
	}

	public View addRightTextMenu(Context context, int textId, int padding,
			OnClickListener onMenuClickListener) {
		return addRightTextMenu(context, textId, padding, onMenuClickListener,
				false);
	}

	public View addRightTextMenu(Context context, int textId, int padding,
			OnClickListener onMenuClickListener, boolean withAnim) {
		// Text menus get no id from setIdTagForMenu, unlike drawable menus.
		Button view = createTextMenu(context, textId, padding,
				onMenuClickListener);
		addViewToRightLayout(view, withAnim);
		return view;
	}

	public View addLeftTextMenu(Context context, int textId, int padding,
			OnClickListener onMenuClickListener) {
		return addLeftTextMenu(context, textId, padding, onMenuClickListener,
				false);
	}

	public View addLeftTextMenu(Context context, int textId, int padding,
			OnClickListener onMenuClickListener, boolean withAnim) {
		Button view = createTextMenu(context, textId, padding,
				onMenuClickListener);
		addViewToLeftLayout(view, withAnim);
		return view;
	}

	public Button createTextMenu(Context context, int textId, int padding,
			OnClickListener onMenuClickListener) {
		// finishBt is overwritten on every call, so it holds only the most recent text button,
		// whichever side it went to.
		finishBt = new Button(context);
		finishBt.setText(textId);
		// setTextSize(float) uses sp, so this is 15 sp; the padding argument is converted once and
		// applied to all four sides.
		finishBt.setTextSize(15);
		finishBt.setGravity(Gravity.CENTER);

		finishBt.setTextColor(getResources().getColor(R.color.black_back));
		finishBt.setBackgroundColor(Color.TRANSPARENT);// 透明
		LinearLayout.LayoutParams BtnLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int dip = BaseUtils.dip(context, padding);
		finishBt.setPadding(dip, dip, dip, dip);

		finishBt.setLayoutParams(BtnLP);
		finishBt.setOnClickListener(onMenuClickListener);
		return finishBt;
	}

	/**
	 * 创建右侧文字菜单，textColor为颜色状态列表资源
	 */
	public TextView createRightTextMenu(Context context, int textId,
			int textColor, OnClickListener onMenuClickListener) {
		// Unlike createTextMenu, this only builds the view: it is added to neither layout and
		// finishBt stays unchanged.
		TextView textView = new TextView(context);
		textView.setText(textId);
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColorStateList(textColor));

		LinearLayout.LayoutParams BtnLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int padding = BaseUtils.dip(context, 12);
		textView.setPadding(padding, padding, padding, padding);

		textView.setLayoutParams(BtnLP);
		textView.setOnClickListener(onMenuClickListener);
		return textView;
	}

	public void addRightText(Activity context,
			OnClickListener onMenuClickListener, String text) {
		// Shows textRight even for empty text; updateRightText instead hides it with GONE when the
		// text is null or empty.
		textRight.setVisibility(VISIBLE);
		textRight.setOnClickListener(onMenuClickListener);
		textRight.setText(text);
	}

	public void updateRightText(String text) {
		textRight.setText(text);
		if (TextUtils.isEmpty(text)) {
			textRight.setVisibility(GONE);
		}else{
			textRight.setVisibility(VISIBLE);
		}
	}

	public View addLeftMenu(Context context, View view,
			OnClickListener onMenuClickListener) {
		return addLeftMenu(context, view, onMenuClickListener, false);
	}

	public View addLeftMenu(Context context, View view,
			OnClickListener onMenuClickListener, boolean withAnim) {
		view.setOnClickListener(onMenuClickListener);
		addViewToLeftLayout(view, withAnim);
		setIdTagForMenu(view);
		return view;
	}

	public View addLeftMenu(Context context, View view) {
		addViewToLeftLayout(view, false);
		setIdTagForMenu(view);
		return view;
	}

	public View addRightMenu(Context context, View view) {
		addViewToRightLayout(view, false);
		setIdTagForMenu(view);
		return view;
	}

	public FrameLayout createDrawableMenu(Context context, int drawableId,
			int widthDip, int heightDip,
			OnClickListener onMenuClickListener, boolean withText) {
		int resourceid;
		if (withText) {
			resourceid = R.layout.view_title_part_drawable_menu_withtext;
		} else {
			resourceid = R.layout.view_title_part_drawable_menu;
		}
		// Inflating with a null root drops the layout's own root parameters, so each caller sets
		// LinearLayout params afterwards. Each call overwrites layF and imageView, so
		// getRightImageView and getRightLayout return parts of the most recently built drawable
		// menu, whichever side it went to.
		layF = (FrameLayout) LayoutInflater.from(getContext()).inflate(
				resourceid, null);
		// tv_back changes only for the text variant; an icon-only call leaves the previous text
		// view in the field.
		if (withText) {
			tv_back = (TextView) layF.findViewById(R.id.tv_back);
		}
		imageView = (ImageView) layF.findViewById(R.id.imageView);
		imageView.setImageResource(drawableId);
		// LayoutParams resolves to FrameLayout's here, because the icon sits inside the inflated
		// FrameLayout; gravity centres it vertically.
		LayoutParams btnLP = new LayoutParams(BaseUtils.dip(context, widthDip),
				BaseUtils.dip(context, heightDip));
		btnLP.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(btnLP);
		layF.setOnClickListener(onMenuClickListener);
		return layF;
	}

	public ImageView getRightImageView() {
		return imageView;
	}

	public FrameLayout getRightLayout() {
		return layF;
	}

	public void removeAllMenu(boolean withAnim) {
		removeAllLeftMenu(withAnim);
		removeAllRightMenu(withAnim);
	}

	public void removeAllLeftMenu(boolean withAnim) {
		if (withAnim) {
			long duration = 100;
			// The delayed clear is posted through layRight's queue but empties layLeft; its 100 ms
			// equals DEFAULT_ANIM_DURATION used for delayed adds.
			layRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					layLeft.removeAllViews();
				}
			}, duration);
		} else {
			layLeft.removeAllViews();
		}
	}

	public void removeAllRightMenu(boolean withAnim) {
		if (withAnim) {
			long duration = 100;
			layRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					layRight.removeAllViews();
				}
			}, duration);
		} else {
			layRight.removeAllViews();
		}
	}

	/**
	 * Delay in milliseconds for withAnim adds; the add is only postponed, and no animation is
	 * started here.
	 */
	private final static long DEFAULT_ANIM_DURATION = 100;

	private void addViewToLeftLayout(final View view, boolean withAnim) {
		if (withAnim) {
			layLeft.postDelayed(new Runnable() {

				@Override
				public void run() {
					layLeft.addView(view);
				}
			}, DEFAULT_ANIM_DURATION);
		} else {
			layLeft.addView(view);
		}

	}

	private void addViewToRightLayout(final View view, boolean withAnim) {
		if (withAnim) {
			layRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					layRight.addView(view);
				}
			}, DEFAULT_ANIM_DURATION);
		} else {
			layRight.addView(view);
		}
	}

	private void setIdTagForMenu(View menu) {
		// Taking and then incrementing the static counter gives each call a different id from
		// every earlier call, until the counter passes Integer.MAX_VALUE.
		menu.setId(menuId);
		menuId++;
	}

	public void setDivider(boolean isVisible) {
		if (isVisible) {
			view_divider.setVisibility(View.VISIBLE);
		} else {
			view_divider.setVisibility(View.GONE);
		}
	}
	public ImageView getLeftArrow(){
		// The search walks layLeft's subtree in child order, so it returns the icon of the first
		// left drawable menu, or null when there is none; setIdTagForMenu renumbers only the outer
		// frame, so the inner icon keeps R.id.imageView.
		return (ImageView) layLeft.findViewById(R.id.imageView);
	}
	/**
	 * 设置左lay所有字体颜色
	 */
	public void setLeftTextColor(int textColor){
		// tv_back is the text of the last withText menu built, and it is recolored even if that
		// menu has since left layLeft.
		if (tv_back!=null) {
			tv_back.setTextColor(textColor);	
		}	
		for (int i = 0; i < layLeft.getChildCount(); i++) {
			View child = layLeft.getChildAt(i);
			// Buttons from createTextMenu are TextViews and match directly; drawable menus are
			// searched for a tv_back child, and icon-only menus yield null and are skipped.
			View text = child instanceof TextView ? child : child.findViewById(R.id.tv_back);
			if (text instanceof TextView) {
				((TextView) text).setTextColor(textColor);
			}
		}
		// finishBt is recolored unless it currently sits in layRight; a button from
		// addRightTextMenu keeps its color, while one from addLeftTextMenu or one not yet added
		// changes.
		if (finishBt!=null && finishBt.getParent() != layRight) {
			finishBt.setTextColor(textColor);
		}
	}
}
