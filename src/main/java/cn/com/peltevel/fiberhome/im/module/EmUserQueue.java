/*
 * Runs one background thread that takes EmUser profiles from an unbounded blocking queue and
 * writes each through the helper singleton's saveOrUpdateUserToDb, so enqueuing callers never wait
 * for database work.
 */
package cn.com.peltevel.fiberhome.im.module;

import cn.com.peltevel.fiberhome.im.bean.EmUser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EmUserQueue  extends Thread {
    private BlockingQueue<EmUser> usesrQueue;

    public  EmUserQueue() {
        usesrQueue = new LinkedBlockingQueue<>();
    }

    /**
     * put on an unbounded LinkedBlockingQueue does not wait for space. If interrupted, the user is
     * still offered and the interrupt flag restored.
     */
    public void saveUser(EmUser user){
        try {
            usesrQueue.put(user);
        } catch (InterruptedException e) {
            usesrQueue.offer(user);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (true){
            EmUser u = null;
            try {
                u = usesrQueue.take();
                EmUserHelper.getInstance().saveOrUpdateUserToDb(u);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
