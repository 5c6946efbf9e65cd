/*
 * Integer codes 0 to 3 for video scaling modes. Only mode 0, which keeps the original aspect
 * ratio, is described.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer;

/**
 * 常量类
 */

public class VideoConstant {
    /**
     * 保持原图比例
     */
    public static final int VIDEO_SCALING_MODE_NONE = 0;
    public static final int VIDEO_SCALING_MODE_FIT = 1;
    public static final int VIDEO_SCALING_MODE_FILL_BLACK = 2;
    public static final int VIDEO_SCALING_MODE_FILL_SCALE = 3;
}
