/*
 * Tracks open knowledge activities in creation order so they can be closed together. From the
 * second registered activity on, each one's title bar gets a close item. That item finishes every
 * tracked activity, clears the list and drops the singleton, so the next getInstance starts fresh.
 * Activities must call onActivityCreated and onActivityDestroyed themselves to be tracked.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.app.Activity;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivityManager {
    private List<Activity> mActivityList = new ArrayList<>();

    private static KnowledgeActivityManager mInstance= null;

    private KnowledgeActivityManager() {
    }

    /**
     * Creates the instance lazily and takes the class lock only while the instance is still null.
     */
    public static KnowledgeActivityManager getInstance() {
        if (mInstance == null) {
            synchronized(KnowledgeActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new KnowledgeActivityManager();
                }
            }
        }
        return mInstance;
    }

    public void onActivityCreated(Activity activity) {
        mActivityList.add(activity);
        // The first activity gets no close item; the second and every later one do.
        if (mActivityList.size() >= 2) {
            TitleView titleView = null;
            // Only BaseActivity and KonwledgeBaseActivity expose a titleView. Other activities are
            // tracked but get no close item.
            if (activity instanceof BaseActivity) {
                titleView = ((BaseActivity)activity).titleView;
            } else if (activity instanceof KonwledgeBaseActivity){
                titleView = ((KonwledgeBaseActivity)activity).titleView;
            }
            if (titleView != null) {
                titleView.addLeftTextMenu(activity, R.string.close, 10, (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Activity a:mActivityList) {
                            a.finish();
                        }
                        // After clearing, later onActivityDestroyed calls on this instance find
                        // nothing to remove. Calls made through getInstance reach a newly created,
                        // empty manager.
                        mActivityList.clear();
                        KnowledgeActivityManager.mInstance = null;
                    }
                }));
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        // Unregistered activities are ignored, since removing a missing element leaves the list
        // unchanged.
        mActivityList.remove(activity);
    }
}
