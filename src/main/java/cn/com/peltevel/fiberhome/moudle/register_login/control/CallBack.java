/*
 * Two-outcome callback: success() carries no data, fail() receives a message.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

public interface CallBack {
    public void success();
    public void fail(String message);
}
