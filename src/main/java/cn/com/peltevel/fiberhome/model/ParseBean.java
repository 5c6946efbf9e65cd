/*
 * Holds two strings, fn and param, both null after the no-argument constructor.
 */
package cn.com.peltevel.fiberhome.model;

public class ParseBean {

	public String fn;
	public String param;

	public ParseBean() {
		super();
	}

}
