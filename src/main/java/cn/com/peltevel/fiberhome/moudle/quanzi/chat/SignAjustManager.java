/*
 * Keeps a per-message countdown of the seconds during which a just-sent sign-in's location may
 * still be adjusted, ticking on the app's main-thread handler. addSign starts or restarts an entry
 * at 30. Each one-second tick decrements every entry, drops those that reach 0 and posts a
 * SignAjustClock event, and getLeftTime reads the seconds remaining. Ticking stops on its own once
 * the map is empty, and clear stops it at once.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.Event;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 微圈签到地点微调倒计时
 */

public class SignAjustManager {
    /**
     * This is the starting count; with one tick per second, an entry lasts 30 seconds.
     */
    private static final int TIME_INTERVAL = 30;
    private static SignAjustManager instance;
    private HashMap<Long, Integer> signList = new HashMap<>();

    private SignAjustManager() {
    }

    public static SignAjustManager newInst() {
        if (instance == null) {
            synchronized (SignAjustManager.class) {
                if (instance == null) {
                    instance = new SignAjustManager();
                }
            }
        }
        return instance;
    }

    /**
     * Re-adding an id resets it to 30. The next tick is pushed to a full second after this call,
     * which also delays the next decrement of every other entry.
     */
    public void addSign(long id) {
        signList.put(id, TIME_INTERVAL);

        MyApplication.getAppMainThreadHandler().removeCallbacks(clockRunnable);
        MyApplication.getAppMainThreadHandler().postDelayed(clockRunnable, 1000);
    }

    public static void clear() {
        if (instance != null) {
            synchronized (SignAjustManager.class) {
                if (instance != null) {
                    instance.clearInternal();
                }
            }
        }
    }

    private void clearInternal() {
        signList.clear();
        MyApplication.getAppMainThreadHandler().removeCallbacks(clockRunnable);
    }

    /**
     * Returns 0 for an id that is absent, including one whose countdown has already ended.
     */
    public int getLeftTime(long chatid) {
        int leftTime = 0;
        Iterator iter = signList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Long id = (Long) entry.getKey();
            if (id == chatid) {
                leftTime = (int) entry.getValue();
                break;
            }
        }
        return leftTime;
    }

    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick on an empty map does not repost itself, so the loop stays stopped until
            // addSign starts it again.
            if (signList.size() != 0) {
                Iterator iter = signList.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int time = (int) entry.getValue();
                    --time;
                    if (time == 0) {
                        iter.remove();
                    } else {
                        entry.setValue(time);
                    }
                }
                MyApplication.getAppMainThreadHandler().removeCallbacks(clockRunnable);
                MyApplication.getAppMainThreadHandler().postDelayed(clockRunnable, 1000);

                EventBus.getDefault().post(new Event.SignAjustClock());
            }
        }
    };
}
