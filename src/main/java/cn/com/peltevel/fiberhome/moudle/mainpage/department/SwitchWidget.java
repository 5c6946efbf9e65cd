/*
 * Lays out text tabs in a grid with a fixed column count, keeps one tab selected, and can collapse
 * to a single row behind a toggle view. setTitles builds one TextView per title and, when packable
 * and there are more titles than columns, adds the toggle at child position columnCount - 1.
 * onMeasure gives every child the same exact cell size, and onLayout places child i at column i %
 * columnCount and row i / columnCount. The toggle flips isOpen, and freshChilds hides or shows
 * tabs from that position on. Clicking a tab moves the selection and reports the new tab index.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多： 触发一个改变列表数目的状态
 * 点击： 触发一个点击事件，获得index证明第几个
 * 接口：传入String的List，是否可收起等可设置属性
 *
 * 模仿GridLayout的标签布局
 */
public class SwitchWidget extends ViewGroup implements View.OnClickListener{

    /**
     * Read from XML with default 0; measuring and layout divide by it, so it must be set positive.
     */
    private int columnCount ;
    private int childHorizontalSpacing;
    private int childVerticalSpacing;
    private int childHeight ;
    /**
     * Starts open; setTitles resets it to true only when no toggle is created, so a rebuilt
     * packable widget keeps its last state.
     */
    private boolean isOpen = true;
    private List<String> titles;
    private List<View> childs = new ArrayList<>();
    /**
     * Index into childs, which holds tabs only, not the toggle; starts at 0, so the first tab is
     * selected by default.
     */
    private int mSelectedIndex ;
    private int btnWidth = BaseUtils.dip(79);
    private OnItemSelectedListener onItemSelectedListener;
    private SwitchMenuPackListener switchMenuPackListener;

    public SwitchWidget(Context context) {
        super(context);
    }

    public SwitchWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the styleable array: 0 column count, 1 vertical
        // spacing, 2 horizontal spacing (default 1 px), 3 child height.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchWidget);
        this.columnCount = ta.getInt(0, 0);
        this.childHorizontalSpacing = ta.getDimensionPixelOffset(2, 1);
        this.childVerticalSpacing = ta.getDimensionPixelOffset(1, 0);
        this.childHeight = ta.getDimensionPixelOffset(3, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height comes from the row count in getSWHeight rather than from the children; the width
        // is the spec size whatever its mode.
        int selfHeight = getSWHeight();
        setMeasuredDimension(selfWidth, selfHeight);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            //当前item所占宽度
            int specWidth = (selfWidth - ((columnCount - 1) * childHorizontalSpacing) - getPaddingLeft() - getPaddingRight()) / columnCount;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Slots come from child position alone, so GONE children still keep their slots.
            int startLeft = getChildLeftAtIndex(i, child.getMeasuredWidth());
            int left = getPaddingLeft() + startLeft;
            int right = left + child.getMeasuredWidth();
            int startTop = getChildTopAtIndex(i,childHeight);
            int top = getPaddingTop() + startTop;
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reports the initial selection if a listener is already attached at this point.
        if(onItemSelectedListener!=null){
            onItemSelectedListener.onItemSelected(mSelectedIndex);
        }
    }

    public int getSWHeight(){
        int count = getChildCount();
        int measuredHeight;
        if(isOpen) {
            // Example: 7 children (the toggle counts), 3 columns, height 40, spacing 10: ceil(7/3)
            // = 3 rows, 3 * 50 - 10 = 140 plus padding.
            measuredHeight = (int) Math.ceil((double) count / columnCount) * (childHeight + childVerticalSpacing) - childVerticalSpacing + getPaddingTop() + getPaddingBottom();
        }else{
            // Collapsed height is one row; the spacing terms cancel out.
            measuredHeight = childHeight + childVerticalSpacing - childVerticalSpacing + getPaddingTop() + getPaddingBottom();
        }
        return measuredHeight;
    }

    /**
     * Rebuilds all tabs. mSelectedIndex is kept, so the tab at the old index is selected again and
     * the listener receives that index; null or empty titles only clear the views.
     */
    public void setTitles(List<String> titles, boolean isPackable) {
        this.titles = titles;
        removeAllViews();
        childs.clear();
        if(titles != null && titles.size() > 0) {
            String txt;
            View textView;
            for (int i = 0; i < titles.size(); i++) {
                txt = titles.get(i);
                textView = createViewWithText(i, txt);
                childs.add(textView);
            }

            // Example: with 4 columns, 5 titles add the toggle but 4 titles do not.
            if (isPackable && titles.size() > columnCount) {
                createPackableBTN();
            } else {
                isOpen = true;
            }
            if(onItemSelectedListener!=null){
                onItemSelectedListener.onItemSelected(mSelectedIndex);
            }
        }
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setSwitchMenuPackListener(SwitchMenuPackListener switchMenuPackListener) {
        this.switchMenuPackListener = switchMenuPackListener;
    }

    /**
     * 创建可收起的按钮
     */
    private void createPackableBTN() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pack, this, false);
        final TextView tv = view.findViewById(R.id.tv);
        final ImageView iv = view.findViewById(R.id.img);

        // Inserted at child position columnCount - 1, so it fills the last cell of the first row
        // and shifts that tab and all later ones one slot on.
        addView(view, columnCount - 1, new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT));
        if (isOpen) {
            tv.setText("收起");
            iv.setImageResource(R.drawable.ic_arrow_down_black);
        } else {
            tv.setText("更多");
            iv.setImageResource(R.drawable.ic_more_black);
        }
        // The tag keeps it apart from tab indices; its own click listener means
        // SwitchWidget.onClick never receives it.
        view.setTag(-100);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpen =! isOpen;
                if (isOpen) {
                    tv.setText("收起");
                    iv.setImageResource(R.drawable.ic_arrow_down_black);
                } else {
                    tv.setText("更多");
                    iv.setImageResource(R.drawable.ic_more_black);
                }
                freshChilds();
                if(switchMenuPackListener!=null){
                    switchMenuPackListener.onMenuPack(isOpen);
                }
            }
        });
        // Applies the current open state to the tabs as soon as the toggle exists.
        freshChilds();
    }

    private void freshChilds(){
        // Starts at columnCount - 1 because the toggle takes that slot; collapsed, the first row
        // shows columnCount - 1 tabs plus the toggle.
        for (int i = columnCount - 1; i < childs.size(); i++) {
            if(isOpen) {
                childs.get(i).setVisibility(VISIBLE);
            }else{
                childs.get(i).setVisibility(GONE);
            }
        }
        requestLayout();
        invalidate();
    }


    private View createViewWithText(int index, String text) {
        TextView textView = new TextView(getContext());
        addView(textView, new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTag(index);
        textView.setMaxEms(5);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setBackgroundResource(R.drawable.radius_line_bg);
        textView.setTextColor(getResources().getColorStateList(R.color.switch_text_style));
        textView.setSingleLine();
        textView.setPadding(10, 10, 10, 10);
        textView.setOnClickListener(this);
        // Selected state drives the colour state list and background, marking the current tab.
        textView.setSelected(index == mSelectedIndex);
        return textView;
    }

    private int getChildLeftAtIndex( int index, int childWidth){
        // Example: index 5, 3 columns, width 84, spacing 8 gives column 2, so 2 * 92 = 184 px.
        return (index % columnCount) * (childHorizontalSpacing + childWidth);
    }

    private int getChildTopAtIndex(int index, int childHeight) {
        // Example: index 5 with 3 columns is row 1, so the top is one child height plus one
        // spacing.
        return (int) Math.floor((double) index / columnCount) * (childVerticalSpacing + childHeight);
    }

    @Override
    public void onClick(View v) {
        // The tag set in createViewWithText equals the tab's position in childs.
        int index = (int) v.getTag();
        if(index != mSelectedIndex) {
            v.setSelected(true);
            // Guards the old index, which can lie past the end after setTitles with a shorter
            // list.
            if (mSelectedIndex < childs.size()) {
                childs.get(mSelectedIndex).setSelected(false);
            }
            mSelectedIndex = index;
            if(onItemSelectedListener!=null){
                onItemSelectedListener.onItemSelected(mSelectedIndex);
            }
        }
    }

    /**
     * 使下方不可点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch on the widget's own area so it does not reach views beneath; tabs
        // and the toggle still take their clicks first.
        return true;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public interface SwitchMenuPackListener{
        void onMenuPack(boolean isOpen);
    }


}
