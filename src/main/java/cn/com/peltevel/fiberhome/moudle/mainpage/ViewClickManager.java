/*
 * Turns taps on registered views into click callbacks by comparing touch data gathered at two
 * levels. A hook on the container records where and when each gesture went down. A touch listener
 * on each registered view records the raw position and time of the latest event it received. When
 * an up event counts as a tap, the first registered, non-disabled view whose recorded data matches
 * the gesture start has its listener called.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.fiberhome.common.view.CustomTouchFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 对app 展示页面上需要的点击view 进行分发控制
 * 处理方法，对整个view事件分发流程进行监听，对于down和up进行时间,位置的储存。针对up的情况，反查需要进行监听的控件，找到相应位置的控件，触发点击事件
 */

public class ViewClickManager {
    private List<View> clickViews=new ArrayList<>();
    private View disableView;
    private long clickDetalTime;
    private int clickDetalDis;

    public ViewClickManager(@NonNull CustomTouchFrameLayout lay) {
        lay.addDispatchHook(hook);
        initDetal();
    }

    private void initDetal() {
        // A gesture counts as a tap only if it ends less than 300 ms after the down and moves less
        // than 20 pixels on each axis. For example, a 15-pixel, 250 ms press qualifies; a 25-pixel
        // move does not.
        clickDetalTime=300;
        clickDetalDis=20;//pix
    }

    /**
     * 加入view 后即可以使用
     * @param v
     * @param listener
     */
    public void addView(@NonNull View v,@NonNull View.OnClickListener listener){
        // This replaces the view's tag and touch listener. The hook later casts the tag back to
        // TouchViewEvent, so the tag must not be replaced afterwards.
        v.setOnTouchListener(touchListener);
        v.setTag(new TouchViewEvent(listener));
        clickViews.add(v);

    }

    /**
     * The disabled view is skipped during matching even though it is registered; null disables
     * none.
     */
    public void setDisableView(View v){
        this.disableView=v;
    }
    static class TouchViewEvent{
        View.OnClickListener listener;
        float rawX;
        float rawY;
        long time;

        TouchViewEvent( View.OnClickListener l) {
            listener=l;
        }
    }

    private float downX,downY;
    private long downT;
    private CustomTouchFrameLayout.IDispatchHook hook = ev -> {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX=ev.getRawX();
                downY=ev.getRawY();
                downT=System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if(Math.abs(ev.getRawX()-downX)<clickDetalDis&&Math.abs(ev.getRawY()-downY)<clickDetalDis&&System.currentTimeMillis()-downT<clickDetalTime
                        ){
                    //点击事件，查找按下位置对应的控件，分发到相应点击事件
                        for (View v : clickViews) {
                            if(v.equals(disableView)){
                                continue;
                            }
                            TouchViewEvent event = (TouchViewEvent) v.getTag();
                            //对于事件的延迟时间大于clickDetalTime 放弃
                            if(event.rawX==downX&&event.rawY==downY&&event.time-downT<clickDetalTime){
                                event.listener.onClick(v);
                                break;

                            }
                        }

                }
                break;
        }
    };
    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            TouchViewEvent event = (TouchViewEvent) view.getTag();
            event.rawX = motionEvent.getRawX();
            event.rawY = motionEvent.getRawY();
            event.time = System.currentTimeMillis();
            // Returning false leaves the event to the view's normal handling; this listener only
            // records data.
            return false;
        }
    };

}
