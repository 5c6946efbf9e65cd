package cn.com.peltevel.fiberhome.im.QuanZiInfo;

/**
 * 群信息相关请求码
 */
public class GroupConstants {
	

	/**--------------标识请求修改信息类型----------------*/
	/**
	 * 设置请求码，修改群名称
	 */
	public final static int EDIT_NAME_CODE = 1;
	
	/**
	 * 设置请求码，修改群信息
	 */
	public final static int EDIT_INFO_CODE = 2;
	
	
}
