/*
 * Receives a scanner task's result, delivered from its onPostExecute on the main thread.
 */
package cn.com.peltevel.fiberhome.util.document;

public interface FileResultCallback<T> {
    void onResultCallback(T result);
}
