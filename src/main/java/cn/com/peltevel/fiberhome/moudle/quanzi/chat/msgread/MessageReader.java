/*
 * Background thread draining an unbounded FIFO queue. receiveMessage enqueues from any thread,
 * including the dispatcher's flush on the main thread. run takes messages one at a time and passes
 * them to MessageProcessor.processMessage, so processing happens off the caller's thread and never
 * in parallel.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageReader extends Thread {
    private BlockingQueue<PushBean> pendingMessageQueue;

    public MessageReader() {
        pendingMessageQueue = new LinkedBlockingQueue<>();
    }

    public void receiveMessage(PushBean messageData) {
        pendingMessageQueue.add(messageData);
    }

    @Override
    public void run() {
        while (true) {
            PushBean msgData;
            try {
                msgData = pendingMessageQueue.take();
            } catch (InterruptedException e) {
                LogUtil.d("message reader interrupted.");
                // An interrupt is logged and the loop keeps going, so this thread never ends.
                continue;
            }
            try {
                MessageProcessor.processMessage(msgData);
            } catch (Exception e) {
                LogUtil.d("数据解析异常: " + e.getMessage());
            }
        }
    }
}
