/*
 * Pairs an int index with a display name, both set by the constructor.
 */
package cn.com.peltevel.fiberhome.model;

public class ZiXunType {

	/** 类型 **/
	public int index;
	/** 类型名称 **/
	public String name;

	public ZiXunType(int index, String name) {
		super();
		this.index = index;
		this.name = name;
	}

}
