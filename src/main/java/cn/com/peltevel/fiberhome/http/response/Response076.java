/*
 * Data holder whose ResultMap describes one group: ids, member count, name, notice, image strings
 * and dates.
 */
package cn.com.peltevel.fiberhome.http.response;

public class Response076  extends BaseResponse{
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
	}
}
