/*
 * Wraps one view as a details section, handing it out through getView and forwarding visibility
 * changes only when the view is non-null.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.view.View;

public class DetailsAbout implements DetailsViewInterface {

	private View view;

	public DetailsAbout(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setVisibility(int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}
}
