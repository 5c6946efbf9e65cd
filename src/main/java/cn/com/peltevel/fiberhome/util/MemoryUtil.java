package cn.com.peltevel.fiberhome.util;

public class MemoryUtil {

    /** The most memory this app's VM may use, in bytes (capped to an int). */
    public static int getTotalMemory4app() {
        return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory());
    }
}
