/*
 * Runs background transactions one at a time, in the order they were enqueued, on a single worker
 * thread that the whole process shares through getInst.
 */
package cn.com.peltevel.fiberhome.common.FhBgThread;

import cn.com.peltevel.fiberhome.moudle.statistic.StatTransaction;
import cn.com.peltevel.fiberhome.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs queued transactions in order, routed by their code.
 */
public class BgProcessor {

    /** A usage-statistics item (StatModel), handled by StatTransaction. */
    public static final int TRANS_STAT = 101;

    private static BgProcessor inst;
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static synchronized BgProcessor getInst() {
        if (inst == null) {
            inst = new BgProcessor();
        }
        return inst;
    }

    /**
     * The work runs later on the worker thread, and value is passed on untouched; its type depends
     * on code.
     */
    public void enqueueTrans(final int code, final Object value) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is caught and logged, so one failing transaction does not stop
                // those queued after it.
                try {
                    if (code == TRANS_STAT) {
                        StatTransaction.processTrasaction(value);
                    } else {
                        LogUtil.e("BgProcessor: no handler for transaction " + code);
                    }
                } catch (Exception e) {
                    LogUtil.e("BgProcessor: transaction " + code + " failed: " + e);
                }
            }
        });
    }
}
