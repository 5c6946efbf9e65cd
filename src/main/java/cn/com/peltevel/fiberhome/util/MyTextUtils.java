package cn.com.peltevel.fiberhome.util;

public class MyTextUtils {

    /** null, "" and blank strings count as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
