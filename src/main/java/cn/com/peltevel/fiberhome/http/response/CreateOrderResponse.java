package cn.com.peltevel.fiberhome.http.response;

/**
 * Response whose result map carries the created order id as a string.
 */
public class CreateOrderResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
	public String orderId;
    }
}
