/*
 * Global bitmap size limit, plus mutable maximum width and height that both start at zero.
 */
package cn.com.peltevel.fiberhome.global;

public class GlobalRecorder {

	public static final int VALID_MIN_WH = 4096;

	public static int maxBitmapWidth = 0;
	public static int maxBitmapHeight = 0;
}
