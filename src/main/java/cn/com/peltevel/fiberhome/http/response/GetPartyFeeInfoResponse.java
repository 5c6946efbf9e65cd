/*
 * Party fee response: the result map carries activity details, post info, the fee records, the
 * amounts still due and their total.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetPartyFeeInfoResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap implements Serializable {
	public int activityId;
	public String address;
	public String mealTime;
	public String receiveSide;//收款方
	public List<TaskRateResponse.TaskPost> postInfo;

	/**
	 * Each list element maps an Integer key to the Fee records filed under it.
	 */
	public List<Map<Integer,List<Fee>>> feeList;
	public List<ShouldPay> shouldPayList;
	/**
	 * The total is a double, while each ShouldPay price and each Fee money is a string.
	 */
	public double shouldPayMoney;
    }

    public static class ShouldPay implements Serializable{
	public String mealTime;
	public String name;
	public int amount;
	public String price;
	public long feeId;
	public String goodsId;
	public String shouldPayDate;
    }

    public static class Fee implements Serializable{
	public String money;
	public String paydate;
	public String payway;
	public long id;
	public boolean ispay;
	public String shouldpaydate;
    }
}
