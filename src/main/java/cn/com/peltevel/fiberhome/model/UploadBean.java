/*
 * Ties a file path to an item view, a delete id and a text field.
 */
package cn.com.peltevel.fiberhome.model;

import android.view.View;
import android.widget.EditText;

public class UploadBean {
	public String path;
	public View item;
	public Integer deleteId;
	public EditText editText;
}
