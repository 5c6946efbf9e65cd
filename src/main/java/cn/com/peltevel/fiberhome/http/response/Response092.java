/*
 * Holder whose ResultMap1 carries a chat id, notice text and a creation date. Both levels declare
 * serialVersionUID 1.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class Response092  extends BaseResponse{

	private static final long serialVersionUID = 1L;


	public ResultMap1 resultMap;


	public static class ResultMap1  implements Serializable{

		private static final long serialVersionUID = 1L;
		public long chatid;
		public String noticemsg;
		public String createdate;
	}
}
