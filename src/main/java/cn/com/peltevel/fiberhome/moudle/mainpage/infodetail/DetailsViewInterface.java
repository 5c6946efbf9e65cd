/*
 * Lets a detail-page part expose its view and set that view's visibility.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.view.View;

public interface DetailsViewInterface {
	public View getView();
	public void setVisibility(int view); 
}
