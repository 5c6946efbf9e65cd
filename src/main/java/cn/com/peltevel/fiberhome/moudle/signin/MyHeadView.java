/*
 * Stores the y of each ACTION_DOWN before normal dispatch, so getTouchY returns where the latest
 * press started until the next press.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 未签到列表上方的透明头部：记下最近一次按下的纵坐标，用来换算出被点中的已签到行。
 */
public class MyHeadView extends View {

    private float touchY;

    public MyHeadView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = event.getY();
        }
        // Passing the event on leaves normal touch handling unchanged.
        return super.dispatchTouchEvent(event);
    }

    public float getTouchY() {
        return touchY;
    }
}
