package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that passes each touch event to every registered hook before dispatching it as
 * usual. The hooks observe only; they return nothing, so they cannot consume the event or change
 * where it goes.
 */
public class CustomTouchLinearLayout extends LinearLayout{
	
	/**
	 * Hooks run in the order they were added; there is no removal method, so a hook stays for the
	 * life of the layout.
	 */
	private List<IDispatchHook> dispatchHookList = new ArrayList<IDispatchHook>();
	
	public CustomTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addDispatchHook(IDispatchHook dispatchHook){
		dispatchHookList.add(dispatchHook);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(dispatchHookList!=null){
			for(IDispatchHook dispatchHook : dispatchHookList){
				dispatchHook.dispatchHookCallback(ev);
			}
		}
		return this.dispatchTouchEventSuper(ev);
	}
	
	/**
	 * Plain LinearLayout dispatch with no hooks, so an event can be re-dispatched without the
	 * hooks seeing it twice.
	 */
	public boolean dispatchTouchEventSuper(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}
	
	public interface IDispatchHook{
		void dispatchHookCallback(MotionEvent ev);
	}
}
