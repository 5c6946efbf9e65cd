/*
 * Shared dispatcher that runs work on a fixed pool of 50 threads and schedules callbacks on the
 * main looper. post chains both sides: AsyncRunnable.run executes on a pool thread, and its result
 * is then posted to the main thread for postForeground. The other methods expose each side alone,
 * and removeTask only cancels runnables queued on the main handler.
 */
package cn.com.peltevel.fiberhome.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BGTaskExecutors {
    private Handler mainHandler;

    private BGTaskExecutors() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BGTaskExecutors executors() {
        return ExecutorsHolder.executors;
    }

    /**
     * The holder class defers building the singleton until the first executors() call, and class
     * initialization creates it once.
     */
    private static class ExecutorsHolder {
        static final BGTaskExecutors executors = new BGTaskExecutors();
    }

    /**
     * Once 50 tasks are running, further tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(50);

    public <T> void post(final AsyncRunnable<T>  asyncRunnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The priority stays on the reused pool thread, so later postBg tasks on that
                // thread also run at background priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // If run throws, this pool task ends and postForeground is never scheduled.
                final T result = asyncRunnable.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncRunnable.postForeground(result);
                    }
                });
            }
        });
    }

    public void postBg(Runnable runnable){
        executor.execute(runnable);
    }

    public void postTaskOnMain(Runnable runnable){
        mainHandler.post(runnable);
    }

    public void postTaskOnMainDelay(Runnable runnable,long delay){
        mainHandler.postDelayed(runnable,delay);
    }

    public void removeTask(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

}
