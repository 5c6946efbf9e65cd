/*
 * Holds an image URL with its width and height, both 0 until set.
 */
package cn.com.peltevel.fiberhome.model;

public class ImageModel {
	public String url;
	public int width;
	public int height;
}
