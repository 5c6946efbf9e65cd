/*
 * Order request for a payment. userId, recipient name and mobile are filled from the application
 * as the object is built, and isPayFee starts true. The caller adds the address, pay way, month,
 * amounts and line items.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeInfoResponse;

import java.util.List;

public class CREATE_ORDER  extends Request {
    public String msgId = "CREATE_ORDER";
    public String userId = MyApplication.getApplication().getUserId_2();

    /**
     * 收件人姓名
     */
    public String name = MyApplication.getApplication().getUserInfo().getName();
    /**
     * 支付方式，0：无，1：支付宝，2：微信
     */
    public int payWay;
    /**
     * 收件人电话
     */
    public String mobile = MyApplication.getApplication().getMobile();
    /**
     * 收件人地址
     */
    public String address;
    /**
     * 年月份，用“-”分隔，例如：2016-06
     */
    public String mealTime;
    /**
     * 收件人信息
     */
    public String receiveSide;
    /**
     * 活动Id
     */
    public int activityId;
    /**
     * 应付总金额
     */
    public double totalPrice;
    /**
     * 实付总金额
     */
    public double realPrice;
    /**
     * 报销流程
     */
    public boolean isPayFee=true;

    /**
     * Line items reuse the ShouldPay type from the fee info response, so entries of that type go
     * in without conversion.
     */
    public List<GetPartyFeeInfoResponse.ShouldPay> orderDetail;
}
