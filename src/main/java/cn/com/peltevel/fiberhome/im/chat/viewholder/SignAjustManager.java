/*
 * Keeps a per-message countdown in seconds and advances every countdown together once a second on
 * the application's main-thread handler. addSign starts or restarts one countdown and the ticker.
 * Each tick decrements every entry, drops the ones that reach zero and broadcasts a SignAjustClock
 * event on EventBus. getLeftTime reads the remaining seconds, and clear empties the map and
 * cancels the pending tick.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.Event;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignAjustManager {

    /**
     * Each new entry starts at 30 ticks, which is about 30 seconds at one tick per second.
     */
    private static final int TIME_INTERVAL = 30;
    private static SignAjustManager instance;

    private HashMap<String, Integer> signList;

    private SignAjustManager() {
        signList = new HashMap<>();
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

    public void addSign(String id) {
        // Adding an id that already exists resets it to 30. Removing the pending callback before
        // posting keeps at most one tick queued.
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


    // 每秒将各倒计时减一，归零即移除
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty map ends the ticking without reposting, and only addSign starts it again.
            if (signList.size() == 0)
                return;
            Iterator<Map.Entry<String, Integer>> iter = signList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                int time = entry.getValue();
                time--;
                // An entry at 1 reaches 0 and is removed, so an entry added at 30 disappears on
                // the 30th tick.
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
    };

    public int getLeftTime(String chatid) {
        Iterator<Map.Entry<String, Integer>> iter = signList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            String id = entry.getKey();
            if (id.equals(chatid)) {
                return entry.getValue();
            }
        }
        // Returns 0 both for an id that was never added and for one whose countdown has expired.
        return 0;
    }
}
