/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.com.peltevel.fiberhome.base.network;

public class YQNetWorkManager {
}
