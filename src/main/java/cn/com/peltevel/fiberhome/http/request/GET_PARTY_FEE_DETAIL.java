/*
 * Carries only the fixed msgId and the fee order's id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取党费详情。
 */

public class GET_PARTY_FEE_DETAIL extends Request
{
    public String msgId = "GET_PARTY_FEE_DETAIL";
    /**
     * 党费订单Id
     */
    public String orderId;
}
