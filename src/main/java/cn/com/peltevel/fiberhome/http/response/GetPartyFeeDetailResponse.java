/*
 * Response whose result map carries one order detail: month, payment date, int pay way, price
 * string, receiving side and user id.
 */
package cn.com.peltevel.fiberhome.http.response;

public class GetPartyFeeDetailResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public OrderDetailBean orderDetail;
	}

	public static class OrderDetailBean {
		public String month;
		public String paydate;
		public int payway;
		public String realprice;
		public String receiveside;
		public int userid;
	}
}
