/*
 * Keeps one shared list of open sign-in screens so that a close action can finish them all at
 * once. Each screen adds itself when created and removes itself when destroyed. From the second
 * registration on, the newly created screen gets a close entry in its title bar. Closing, through
 * that entry or AllDestroy, finishes every listed screen, empties the list and drops the
 * singleton, so the next getInstance starts fresh.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SignActivityManager {

    private static SignActivityManager mInstance;
    private List<BaseActivity> mActivityList;

    private SignActivityManager() {
        mActivityList = new ArrayList<BaseActivity>();
    }

    public static SignActivityManager getInstance() {

        // The check is repeated inside the lock, so two threads that both passed the outer check
        // cannot each create an instance.
        if (mInstance == null) {

            synchronized (SignActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new SignActivityManager();
                }
            }
        }
        return mInstance;
    }

    public void onActivityCreated(BaseActivity activity) {
        mActivityList.add(activity);
        // The first screen gets no close entry; the second gets one when the size reaches 2, and
        // every later screen gets one too.
        if (mActivityList.size() >= 2) {
            TitleView titleView = activity.titleView;
            titleView.addLeftTextMenu(activity, R.string.close, 10, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (BaseActivity item : mActivityList) {
                        // finish only asks each screen to close; their onDestroy calls come later,
                        // after the list has been cleared.
                        item.finish();
                    }
                    mActivityList.clear();
                    mInstance = null;
                }
            });
        }
    }

    public void onActivityDestroyed(BaseActivity activity) {
        mActivityList.remove(activity);
    }

    public void AllDestroy() {
        for (BaseActivity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
        mInstance = null;
    }

}
