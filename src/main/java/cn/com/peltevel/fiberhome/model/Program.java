/*
 * Holds an id, name, resource int and dept, all set by the single constructor.
 */
package cn.com.peltevel.fiberhome.model;

public class Program {

	public int id;
	public String name;
	public int resource;
	public String dept;
	public Program(int id, String name, int resource, String dept) {
		super();
		this.id = id;
		this.name = name;
		this.resource = resource;
		this.dept = dept;
	}
	
	
}
