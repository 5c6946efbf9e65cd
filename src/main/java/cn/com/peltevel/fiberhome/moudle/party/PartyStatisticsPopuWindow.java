/*
 * Shows a full-width, wrap-height dropdown list backed by StatisticsPopuAdapter, which setData
 * fills. A tap on a row is passed on to the registered OnPopuSelectedListener as a bare position.
 * Every dismissal, including a touch outside the window, rotates the ImageView given to
 * setDismissImagView back from 180 to 0 degrees. So callers supply the image view, the listener
 * and the data before the window is shown.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;

import java.util.List;

/**
 * 党组织管理统计选择器
 */
public class PartyStatisticsPopuWindow extends PopupWindow {
    private Context context;
    private ListView lv_selected;
    private StatisticsPopuAdapter adapter;
    private ImageView imageView;
    private OnPopuSelectedListener onPopuSelectedListener;
    private int selectorId;
    private List<TaskRateResponse.TaskPost> taskPostList;

    /**
     * Builds the content view before wiring the item listener, because initListener uses
     * lv_selected, which only initView assigns.
     */
    public PartyStatisticsPopuWindow(Context context) {
        this.context = context;
        initView();
        initListener();
    }

    public void initView() {
        View view = View.inflate(context, R.layout.layout_statistic_popu, null);
        lv_selected = (ListView) view.findViewById(R.id.lv_selected);
        adapter = new StatisticsPopuAdapter(context);
        lv_selected.setAdapter(adapter);
        setContentView(view);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // 0x0000 has zero alpha, so the window background is fully transparent and only the
        // inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside is consumed and closes the window. Every other event returns
                // false, so the list still gets its taps.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs on every dismissal path, so setDismissImagView must already have been called:
        // rotateAnim calls startAnimation on the stored view directly.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateAnim(imageView);//关闭PopuWindow 图标旋转
            }
        });

    }

    /**
     * 图标旋转
     */
    public void rotateAnim(ImageView imageView) {
        // Turns the icon from 180 back to 0 degrees around its own centre, accelerating over 300
        // ms. setFillAfter keeps it at 0 once the animation ends instead of snapping back.
        RotateAnimation reverseAnimation = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        reverseAnimation.setFillAfter(true);
        reverseAnimation.setDuration(300);
        reverseAnimation.setInterpolator(new AccelerateInterpolator());
        imageView.startAnimation(reverseAnimation);
    }


    public void setDismissImagView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The popup only stores the list and the selected id; the adapter receives both and does the
     * drawing.
     */
    public void setData(List<TaskRateResponse.TaskPost> taskPostList, int selectorId) {
        this.taskPostList = taskPostList;
        this.selectorId = selectorId;
        adapter.addData(taskPostList, selectorId);
    }

    public void initListener() {
        lv_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onPopuSelectedListener != null) {
                    // Only the row position is passed, so the listener has to look up the entry in
                    // the list it gave to setData.
                    onPopuSelectedListener.getFilterInfo(position);
                }
            }
        });
    }

    public void setOnPopuSelectedListener(OnPopuSelectedListener onPopuSelectedListener) {
        this.onPopuSelectedListener = onPopuSelectedListener;
    }

    public interface OnPopuSelectedListener {
        void getFilterInfo(int position);
    }

}
