package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class IntegralListResponse extends BaseResponse{
	public ResultMap resultMap;
	
	public class ResultMap{
		public double pointChargeParam;//换算比例
		public int activityId;//活动id
		public String goodId;//礼品id
		public String goodName;//商品名称
		public String receiveSide;//领用部门
		public String mealTime;//领用日期
		public String address;//领用地点
		public List<IntegralItem> objList;//积分面额列表
	}
	public static class IntegralItem{
		public String id;//积分面额id
		public int point;//积分面额
		/**
		 * checked is an int flag, so compare it with 1; money comes per item rather than computed
		 * from pointChargeParam here.
		 */
		public int checked;//是否是选中积分,0代表否，1代表是
		public double money;//积分面额对应金额rmb
	}
}
