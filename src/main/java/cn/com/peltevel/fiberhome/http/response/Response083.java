/*
 * Holder whose ResultMap1 describes one record: its id and chat id, a file URL, createdate as text
 * beside the long createms, and a previous chat id.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class Response083  extends BaseResponse{

	private static final long serialVersionUID = 1L;

	public ResultMap1 resultMap;

	public static class ResultMap1 implements Serializable{

		private static final long serialVersionUID = 1L;

		public String	createdate;

		public long	chatid;

		public long	id;

		public String	fileurl;

		public long	createms;

		public long prevChatId;
	}
}
