package cn.com.peltevel.fiberhome.moudle.liveroom.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment base of the live room: looks views up in the fragment's own view.
 */
public abstract class BaseFragment extends Fragment {

    protected View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
