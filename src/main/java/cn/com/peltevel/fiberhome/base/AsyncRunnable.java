/*
 * Background task contract: run computes a result, postForeground delivers it on the UI thread.
 */
package cn.com.peltevel.fiberhome.base;

public interface AsyncRunnable<T> {
    T run();             //后台任务

    void postForeground(T result);  //执行UI操作
}
