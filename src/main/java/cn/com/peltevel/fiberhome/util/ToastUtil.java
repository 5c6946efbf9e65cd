/*
 * Shows short text toasts and custom centered icon toasts. Each kind is kept in its own static
 * field, so repeated calls reuse one toast instead of stacking new ones. The three showShort
 * overloads share sToast: the first call creates it from whichever context it was given, and later
 * calls only change its text and duration before showing it again. The success, password and
 * failure methods share toast, which is created and centered once, then given a freshly inflated
 * layout on every call.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.opensource.toastcompat.IToast;
import cn.com.peltevel.opensource.toastcompat.ToastCompat;

public class ToastUtil {
	/**
	 * Centered custom-view toast shared by showSuccess, showPswSuccess and showFails; its gravity
	 * and duration are set only when it is first created.
	 */
	private static Toast toast;
    /**
     * Text toast reused by all three showShort overloads; reusing it makes a new message replace
     * the one already on screen.
     */
    private static IToast sToast;

    public static void showShort(String msg) {
    	// Uses the application context, so this overload needs no context from the caller.
    	Context context = MyApplication.getApplication();
        if (sToast != null) {
        	sToast.setText(msg);
        	sToast.setDuration(Toast.LENGTH_SHORT);
        } else {
        	sToast = ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        sToast.show();
    }
    
    public static void showShort(Context context, CharSequence message) {
    	String msg = message.toString();
        if (sToast != null) {
        	sToast.setText(msg);
        	sToast.setDuration(Toast.LENGTH_SHORT);
        } else {
        	sToast = ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        sToast.show();
    }
    public static void showShort(Context context, int message) {
    	// message is a string resource id, resolved here before the shared toast is touched.
    	String msg = context.getResources().getString(message);
        if (sToast != null) {
        	sToast.setText(msg);
        	sToast.setDuration(Toast.LENGTH_SHORT);
        } else {
        	sToast = ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        sToast.show();
    }
    
    //自定义toast
    public static void showSuccess(Context context,String msg) {
		if (toast == null) {
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// 0 is the value of Toast.LENGTH_SHORT.
			toast.setDuration(0);
		}
		
		View view = View.inflate(context, R.layout.toast_pic, null);
		
		ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		iv.setImageResource(R.drawable.ic_good);
		tv_tip.setText(msg);
		
		toast.setView(view);
		toast.show();//显示Toast
	}

    public static void showPswSuccess(Context context,String msg) {

        if (toast == null) {
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(0);
        }

        // Shows the toast_image layout as inflated, with no icon or text set on it.
        View view = View.inflate(context, R.layout.toast_image, null);

        toast.setView(view);
        toast.show();//显示Toast
    }


    public static void showFails(Context context,String msg) {
    	if (toast == null) {
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(0);
		}
		
		View view = View.inflate(context, R.layout.toast_pic, null);
		
		ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		// Uses the same layout as showSuccess and differs only in this icon.
		iv.setImageResource(R.drawable.ic_false);
		tv_tip.setText(msg);
		
		toast.setView(view);
		toast.show();//显示Toast
	}
}
