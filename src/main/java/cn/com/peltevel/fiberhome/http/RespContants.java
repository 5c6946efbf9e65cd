/*
 * Integer response status codes kept as compile-time constants.
 */
package cn.com.peltevel.fiberhome.http;

public class RespContants {
	// 版本太低，需要升级
	public static final int CODE_VERSION_LOW = 5;
	// token失败
	public static final int CODE_TOKEN_FAILED = 8;
}
