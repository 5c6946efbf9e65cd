/*
 * Response to ORDER_PAY; resultMap.result holds the encrypted order string that PaymentUtils
 * decrypts.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;

public class PayResponse extends BaseResponse {
    public Result resultMap;

    public static class Result {
        public String result;
    }
}
