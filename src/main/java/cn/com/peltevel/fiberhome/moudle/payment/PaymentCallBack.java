/*
 * Receives whether an Alipay payment succeeded and the raw result string.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

public interface PaymentCallBack {
    void onResult(boolean success, String result);
}
