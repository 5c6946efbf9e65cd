/*
 * moduleInit preloads modules by calling WorkPhoneUtils.getLeftTime with the application context
 * and null, ignoring its return value.
 */
package cn.com.peltevel.fiberhome.global;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;

/**
 * 模块初始化，对具体模块做预加载处理
 *
 */
public class GlobalInit {

	public static void moduleInit() {
		WorkPhoneUtils.getLeftTime(MyApplication.getContext(), null);
	}
}
