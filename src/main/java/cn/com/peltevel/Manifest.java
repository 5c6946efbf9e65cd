/*
 * Holds the package's custom permission names as string constants, grouped in the nested
 * permission class for lookup elsewhere.
 */
package cn.com.peltevel;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "cn.com.peltevel.permission.MIPUSH_RECEIVE";

    public static final String RECEIVE_MSG = "cn.com.peltevel.permission.RECEIVE_MSG";

    public static final String getuifh = "getui.permission.GetuiService.cn.com.peltevel.getuifh";
  }
}
