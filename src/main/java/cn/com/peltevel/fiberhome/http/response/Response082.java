/*
 * Holder whose ResultMap1 pairs a count with a list of Chat objects. Both levels declare
 * serialVersionUID 1.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.io.Serializable;
import java.util.List;

public class Response082  extends BaseResponse{

	private static final long serialVersionUID = 1L;


	public ResultMap1 resultMap;
	
	public static class ResultMap1 implements Serializable{

		private static final long serialVersionUID = 1L;

		public int	count;

		public List<Chat> objList;

	}
}
