/*
 * Describes one address match: its start index, its type code and the text shown.
 */
package cn.com.peltevel.fiberhome.model;

public class ParseUrlBean {
	/**
	 * 地址的起始位置
	 */
	public int hide;
	/**
	 * 地址的类型
	 */
	public int type;
	/**
	 * 要显示的字符串
	 */
	public String str;

}
