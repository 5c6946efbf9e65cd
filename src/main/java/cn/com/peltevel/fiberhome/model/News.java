/*
 * Holds an image path, a description, a desc_base64 string and a layout file name; no constructor
 * sets more than imagepath and desc.
 */
package cn.com.peltevel.fiberhome.model;

public class News {
	public String imagepath;
	public String desc;
	public String desc_base64;
	/** 条目布局 */
	public String fileName;

	public News() {
		super();
	}

	public News(String imagepath, String desc) {
		super();
		this.imagepath = imagepath;
		this.desc = desc;
	}

	public News(String imagepath) {
		super();
		this.imagepath = imagepath;
	}

	@Override
	public String toString() {
		return "News [imagepath=" + imagepath + ", desc=" + desc + ", fileName=" + fileName + "]";
	}
}
