/*
 * Declares MessageDbHelper as an empty public class with no members.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

public class MessageDbHelper {
}
