/*
 * Lays out topic labels as wrapping rows of chips. addValues turns a topic list into TextViews
 * headed by a non-clickable title label, and onMeasure measures each child at its natural size.
 * onLayout then places the chips left to right with 9dp gaps, wraps them into new rows, and
 * resizes this view's height to fit. Clicking a chip passes its Topic to the ItemClickListener.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.GetKnowledgeListResponse;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.List;

public class MyViewGroup extends ViewGroup {
    private static final String TAG = "MyViewGroup";

    public MyViewGroup(Context context) {
        super(context);
    }

    public MyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spacings are static and set only by this constructor, so an instance built with the
        // one-argument constructor uses whatever an earlier instance set, or 0.
        dis_9 = dip2px(getContext(), 9);//这几个是画布和孩子的距离
        dis_12 = dip2px(getContext(), 12);
    }

    private static int dis_9 = 0;
    private static int dis_12 = 0;


    private int childLeft;
    private int childRight;

    public void addValues (final List< GetKnowledgeListResponse.Topic> topicList){
        removeAllViews();
        // Inserts a title topic into the caller's own list at index 0, so list indexes match child
        // indexes; calling again with the same list inserts another title.
        topicList.add(0, new GetKnowledgeListResponse.Topic( "全部话题：" ));
        for(int i=0;i<topicList.size();i++){
        // Final copy of the index for the listener; the topic is looked up in the list at click
        // time, so later changes to the list change what is reported.
        final int j = i;
            TextView textView = new TextView(getContext());
            textView.setText(topicList.get(i).name);
            // These 43s are raw pixels, not dp.
            textView.setPadding(43, 0, 43, 0);
            textView.setHeight(BaseUtils.dip(22));
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.btn_bg_knowledge);
            if(i ==0){
                textView.setPadding(0, 0, 0, 0);
                textView.setTextSize(16);
                textView.setTextColor(0xff999999);
                textView.setEnabled(false);
                textView.setBackgroundResource(android.R.color.transparent);
            }else{
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null){
                            clickListener.callback(topicList.get(j));
                        }
                    }
                });
            }
            this.addView(textView);
        }
    }
    private ItemClickListener clickListener;
    public void setOnItemClickListener(ItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置子View的宽高
     * 传进来的widthMeasureSpec（宽度），heightMeasureSpec不是宽高值，而是使用了
     * 特殊含义的int值，包含了宽高信息和测量模式，取宽高具体值需要使用
     * MeasureSpec.getSize()
     *
     * @param widthMeasureSpec  测量模式和父控件对应的宽度
     * @param heightMeasureSpec 测量模式和父控件对应的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec" + heightMeasureSpec);

        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            //测量子View的宽高，这里使用系统默认测量
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        // The superclass sizes this view from the specs alone, not from its children; the height
        // that fits the children is set later in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置子View的位置
     *
     * @param changed 是否发生过改变
     * @param left    相对父控件，初始坐标
     * @param top     相对父控件，初始坐标
     * @param right   相对父控件，初始坐标
     * @param bottom  相对父控件，初始坐标
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "changed = " + changed + " left = " + left + " top = " + top + " right = " + right + " botom = " + bottom);
        int lengthX = 0;//x轴初始坐标
        int lengthY = 0;//y轴初始坐标
        int childCount = getChildCount();
        int row = 0;//当前所在行
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);//获取对应孩子
            int childHeight = childView.getMeasuredHeight();//获取对应孩子的高度
            int childWidth = childView.getMeasuredWidth();//获取对应孩子的宽度

            //计算x坐标
            if(i==0){
                // lengthX is the right edge of the current child: the first child ends 12dp plus
                // its width from the left, and each later one ends 9dp plus its width after the
                // previous one.
                lengthX += dis_12 + childWidth;
            }else{
                lengthX += dis_9 + childWidth;
            }

            //计算y坐标
            lengthY = (dis_9 + childHeight) * row + dis_9 + childHeight;

            //判断是否需要换行
            if (lengthX > right - left - dis_12) {
                lengthX = dis_9 + childWidth;
                row++;
                lengthY = (dis_9 + childHeight) * row + dis_9 + childHeight;
            }
            //左边距至少为dis_12
            childLeft = (lengthX - childWidth) > dis_12 ? lengthX - childWidth : dis_12;
            childRight = childLeft + childWidth;
            //摆放childView 根据横纵坐标
            childView.layout(childLeft, lengthY - childHeight, childRight, lengthY);
            //重新设置该控件的高度
            if(i==childCount-1){
                // Height is 22dp per row plus a 9dp gap above each row and below the last one,
                // e.g. two rows give 44 + 27 = 71dp; the layout params are reassigned only when
                // this changes, which avoids repeated relayout.
                int newHeight = dip2px(getContext(),22)*(row+1)+dip2px(getContext(),9)*(row+2);
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp.height != newHeight) {
                    lp.height = newHeight;
                    MyViewGroup.this.setLayoutParams(lp);
                }
            }

        }
    }
    public interface  ItemClickListener{
        void callback(GetKnowledgeListResponse.Topic topic);
    }
}
