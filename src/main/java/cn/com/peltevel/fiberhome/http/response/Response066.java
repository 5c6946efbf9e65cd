/*
 * Data holder whose ResultMap1 carries a count and a list of Message entries, each with sender,
 * target and comment ids, content, a date and a read flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response066 extends BaseResponse {

	public ResultMap1 resultMap;

	public class ResultMap1 {
		public int					count;
		public List<Message> messageList;
	}

	public static class Message {
		public int	type;
		public String	createdate;
		public String	sender;
		public String	senderid;
		public String	content;
		public String	commenttypeid;
		public String	targetid;
		public String	id;
		public String	commentid;
		public boolean	isread;

		public String toString(){
			// Leaves out type, senderid, commentid and isread.
			return "Message [id=" + id +", content="+ content +", createdate="+ createdate +", commenttypeid="
					+ commenttypeid +", targetid="+ targetid +", sender="+ sender+"]";
		}
	}

}
