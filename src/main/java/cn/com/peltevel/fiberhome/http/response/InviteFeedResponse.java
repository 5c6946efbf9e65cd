/*
 * Models feedback on invitations: resultMap lists the invited users with their refusal reasons,
 * together with one integer isConfirm for the whole invitation.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class InviteFeedResponse extends BaseResponse {
	
	public ResultMap resultMap;


	public static class ResultMap {
		
		public List<InviteRejectInfo> userList;
		
		//是否确认邀请
		public int isConfirm;

	}
	
	//邀请信息
	public static class InviteRejectInfo implements Serializable{
		public int id;
		
		public String name;
		
		public String txpic;
		
		//拒绝原因
		public String reason;

		//邀请是否有权限 false :无权限  true: 有权限
		public boolean isconfirm;
		
		/**
		 * The field initializer gives every new bean the value 1.
		 */
		public int selectorType=1;

	}
	

 }
