/*
 * Declares one static native method, patch, which takes three strings and returns an int.
 */
package cn.com.peltevel.opensource.utils;

public class PatchUtils {
    public static native int patch(String old, String _new, String output);
}
