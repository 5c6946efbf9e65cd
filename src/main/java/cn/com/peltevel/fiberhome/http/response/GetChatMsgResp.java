/*
 * Response carrying a list of PushBean messages together with a finished flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.model.PushBean;

import java.util.List;

public class GetChatMsgResp extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<PushBean> objList;
		public boolean finished;
	}
}
