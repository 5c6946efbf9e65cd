/*
 * Shop product list. Like ResponseOrder, it declares its own code and message instead of extending
 * BaseResponse.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class ResponseShop {

	public int code;
	public String message;

	public ResultMap resultMap;

	public static class ResultMap {
		public List<ObjList> obj;

		public boolean prepare; // 商品是否正在准备中
		public int total; // 总数
	}

	public static class ObjList implements Serializable {
		public String id;
		public String imgurl;
		public String name;
		/**
		 * price and stock are strings, so any arithmetic on them needs parsing first.
		 */
		public String price;
		public String detailurl;
		public String activityid;
		public String stock;
		public String unit; // 单位
		public boolean canshare;
		public int type; // product商品类型:0实物商品 1远程商品 2地推商品 3兑奖商品 4地主商品(地主商品发货区域有限制)
							// 5爬塔抽奖商品(无须用户填写地址)
	}
}
