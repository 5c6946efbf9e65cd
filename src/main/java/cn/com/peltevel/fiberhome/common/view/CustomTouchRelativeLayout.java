/*
 * A RelativeLayout that lets outside code watch every touch event before normal dispatch: each
 * registered hook is handed the event in the order it was added, and then the standard
 * RelativeLayout dispatch runs and its result is returned.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomTouchRelativeLayout extends RelativeLayout{
    private List<IDispatchHook> dispatchHookList = new ArrayList<>();
    public CustomTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void addDispatchHook(IDispatchHook hook){
        dispatchHookList.add(hook);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(dispatchHookList != null){
            for(IDispatchHook hook : dispatchHookList){
                hook.dispatchHookCallback(ev);
            }
        }
        // Hooks return nothing, so they can never stop dispatch; the result comes only from the
        // superclass.
        return dispatchTouchEventSuper(ev);
    }

    public boolean dispatchTouchEventSuper(MotionEvent ev){
        return super.dispatchTouchEvent(ev);
    }
    public interface IDispatchHook{
        void dispatchHookCallback(MotionEvent ev);
    }
}
