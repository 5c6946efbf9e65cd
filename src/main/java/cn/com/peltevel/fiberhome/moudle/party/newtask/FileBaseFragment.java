/*
 * Base for the picker fragments: caches the host SelectFileActivity once the activity is created
 * and makes each subclass implement refresh.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class FileBaseFragment extends Fragment{
	protected SelectFileActivity activity;
	protected int position = -1;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (SelectFileActivity)getActivity();
	}
	
	protected abstract void refresh(int position);
}
