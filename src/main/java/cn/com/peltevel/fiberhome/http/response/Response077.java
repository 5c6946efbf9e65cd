/*
 * Repeats the group fields of Response076's ResultMap in its own ResultMap and adds a type and two
 * boolean flags.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response077 extends BaseResponse {
	public ResultMap resultMap;
	public class ResultMap{
		public long	id;
		public String	createDate;
		public int		groupcount;
		public long	chatid;
		public String groupName;
		public String noticemsg;
		public String[] groupImg;
		public String joindate;
		public int		type;
		public boolean isLuckyDraw;
		public boolean isAutoSign;
	}
}
