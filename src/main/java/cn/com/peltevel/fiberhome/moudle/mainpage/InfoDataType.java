/*
 * Holds int codes for info categories: the fixed feeds use negative values, and TYPE_DEPARTMENT is
 * the only positive one.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

public class InfoDataType {
    /**
     * 最新
     */
    public static final int TYPE_LATEST = -1;
    /**
     * 最热
     */
    public static final int TYPE_HOTEST = -2;
    /**
     * 活动
     */
    public static final int TYPE_ACTIVITY = -3;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = -4;
    public static final int TYPE_DEPARTMENT = 11;

    public static final int TYPE_ALL = -6;
}
