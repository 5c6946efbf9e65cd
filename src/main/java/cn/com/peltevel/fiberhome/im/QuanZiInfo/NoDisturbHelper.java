/*
 * Keeps a local copy of the ids of groups that have push notifications turned off, stored as a
 * string set under the preference key "no_disturb_msg". initDisturb refreshes push settings from
 * the Hyphenate server on a background task and then rewrites the stored set from the SDK's
 * no-push group list. updateDisturb adds or removes one group id, and isNoDisturb reads the set.
 * The key is removed rather than saved empty, so a missing key means that no group is muted.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoDisturbHelper {
    public static void initDisturb() {
        BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
            @Override
            public Boolean run() {
                boolean result = true;
                try {
                    EMClient.getInstance().pushManager().getPushConfigsFromServer();
                } catch (HyphenateException e) {
                    result = false;
                    String msg = e.getDescription();
                    Log.e("获取免打扰信息", msg);
                }
                return result;
            }

            @Override
            public void postForeground(Boolean result) {
                // The Boolean result is ignored: the stored set is cleared and rewritten even when
                // the server fetch failed, using whatever getNoPushGroups returns at that point.
                PreferenceUtils.removeSpKey(MyApplication.getApplication(), "no_disturb_msg");

                List<String> infos = EMClient.getInstance().pushManager().getNoPushGroups();
                if (infos != null && infos.size() != 0) {
                    Set<String> list = new HashSet<>();
                    for (String info : infos) {
                        list.add(info);
                    }
                    PreferenceUtils.setPrefSet(MyApplication.getApplication(), "no_disturb_msg", list);
                }
            }
        });
    }

    /**
     * For example, with a stored set {a} and updateDisturb("a", false), the set becomes empty, so
     * the key is removed and not rewritten. With no stored set, a call with isDisturb false stores
     * nothing.
     */
    public static void updateDisturb(String id, boolean isDisturb) {
        Set<String> list = PreferenceUtils.getPrefSet(MyApplication.getApplication(), "no_disturb_msg", null);
        if (list == null || list.size() == 0) {
            if (isDisturb) {
                list = new HashSet<>();
                list.add(id);
            }
        } else {
            if (isDisturb) {
                list.add(id);
            } else {
                list.remove(id);
            }
        }
        PreferenceUtils.removeSpKey(MyApplication.getApplication(), "no_disturb_msg");
        if (null != list && list.size() > 0) {
            PreferenceUtils.setPrefSet(MyApplication.getApplication(), "no_disturb_msg", list);
        }
    }

    public static boolean isNoDisturb(String id) {
        Set<String> list = new HashSet<>();
        try {
            list = PreferenceUtils.getPrefSet(MyApplication.getApplication(), "no_disturb_msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading the preference throws, list keeps the empty HashSet it started with and the
        // answer is false; a missing key also gives false.
        return !(list == null || list.size() == 0) && list.contains(id);
    }
}
