/*
 * Batches incoming push messages and hands them to a MessageReader after a 500 ms quiet period.
 * Each dispatch call adds the message to one of two caches and re-posts one shared runnable on the
 * app main-thread handler, so a burst is flushed once, 500 ms after its last message. At flush,
 * ordinary messages are sorted by createms and forwarded first, then those with messagetype 7 and
 * noticetype 3. Local broadcasts mark the start and end of large batches.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Intent;
import android.os.Handler;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MessageDispatcher {
    private List<PushBean> blockedMsgCache = new ArrayList<>();
    private List<PushBean> blockedRevokeCache = new ArrayList<>();
    private static final int SHOW_LOADING_CNT = 20;
    private MessageReader messageReader;
    public long groupId;

    /**
     * Returns the sign of the long difference instead of casting it to int, since a cast can
     * truncate; a difference of 2^32 would cast to 0 and compare as equal.
     */
    private final Comparator<PushBean> pushBeanComparator = new Comparator<PushBean>() {
        @Override
        public int compare(PushBean lhs, PushBean rhs) {
            long comp = lhs.createms - rhs.createms;
            return comp > 0 ? 1 : (comp < 0 ? -1 : 0);
        }
    };

    public MessageDispatcher(long groupId, MessageReader messageReader) {
        this.groupId = groupId;
        this.messageReader = messageReader;
    }

    public MessageDispatcher(MessageReader messageReader) {
        this.messageReader = messageReader;
    }

    public void dispatch(final PushBean pushBean) {
        synchronized (MessageDispatcher.this) {
            if (pushBean.messagetype == 7 && pushBean.noticetype == 3) {
                blockedRevokeCache.add(pushBean);
            } else {
                blockedMsgCache.add(pushBean);
            }
        }

        // Uses equality, so the start broadcast is sent once, on the 20th cached message; the 21st
        // and later do not send it again before the flush.
        boolean isMoreMessage = (blockedMsgCache.size() + blockedRevokeCache.size() == SHOW_LOADING_CNT);
        if (isMoreMessage) {
            // 通知界面显示消息在加载
            Intent intent = new Intent("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
        }

        Handler handler = MyApplication.getAppMainThreadHandler();
        // Removing the pending runnable before posting restarts the 500 ms window, so each new
        // message delays the flush rather than adding another flush.
        handler.removeCallbacks(runMessageDelayDeal);
        //这里延迟时间可以根据具体情况修改
        handler.postDelayed(runMessageDelayDeal, 500);
    }

    private final Runnable runMessageDelayDeal = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("total msg in cache:[" + (blockedRevokeCache.size() + blockedMsgCache.size()) + "]");
            // Counted before the caches are emptied below, because afterwards both sizes are 0;
            // any batch of 20 or more ends with the end broadcast.
            boolean isMoreMessage = (blockedRevokeCache.size() + blockedMsgCache.size() >= SHOW_LOADING_CNT);

            synchronized (MessageDispatcher.this) {
                Collections.sort(blockedMsgCache, pushBeanComparator);
                Iterator<PushBean> iterator = blockedMsgCache.iterator();
                while (iterator.hasNext()) {
                    PushBean p = iterator.next();
                    readMessage(p);
                    iterator.remove();
                }

                // Cached items of this kind are forwarded after all ordinary messages, in arrival
                // order and unsorted.
                iterator = blockedRevokeCache.iterator();
                while (iterator.hasNext()) {
                    PushBean p = iterator.next();
                    readMessage(p);
                    iterator.remove();
                }
            }

            if (isMoreMessage) {
                // 通知界面消息处理结束，隐藏消息加载显示
                Intent intent = new Intent("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");
                MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    };

    /**
     * With no reader the message is only logged; the caller still removes it from the cache, so it
     * is dropped.
     */
    private void readMessage(PushBean pushBean) {
        if (messageReader == null) {
            LogUtil.d("messageReader is null");
        } else {
            messageReader.receiveMessage(pushBean);
        }
    }
}
