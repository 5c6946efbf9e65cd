/*
 * Ties a child view to view and delete ids plus a map pairing TextViews.
 */
package cn.com.peltevel.fiberhome.model;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class OutDoor {

	public View childView;
	public Integer viewid;
	public Integer deleteid;
	public Map<TextView, TextView> childViewMap;

}
