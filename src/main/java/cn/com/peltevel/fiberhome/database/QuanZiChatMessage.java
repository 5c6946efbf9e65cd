/*
 * Persists one group chat message as a database row through DataSupport, with each field stored as
 * a column. The static getQuanZiMsg looks up a single message by group id and chat id, and limits
 * the match to the current owner by adding SqlHelper's owner condition. A new instance starts with
 * freshState 0, sendState 6 and localState 0 before any setter runs.
 */
package cn.com.peltevel.fiberhome.database;

import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import java.util.List;

/**
 * Description: 进圈的聊天消息
 */
public class QuanZiChatMessage extends DataSupport {

	private long id;// 消息ID.
	private long groupId;// 圈ID.
	private String content;// 内容
	private String createdate;
	private long userid;// ID
	private String username;// 姓名
	private String txpic;// 头像
	/**
	 * SqlHelper.getNotShownMsgCond treats type 7 specially, and reads remark only for rows of that
	 * type.
	 */
	private int type;// 内容类型
	private String fileurl;// 文件tpid
	private long chatid;// 消息ID

	private int freshState = 0;// 刷新状态
	private int sendState = 6;// 发送状态

	/**
	 * A type 7 row whose remark is 'resetUnread' fails SqlHelper.getNotShownMsgCond, while a NULL
	 * remark passes it.
	 */
	private String remark;// 用于区分消息是否展示
	/**
	 * SqlHelper.getMyOwnMsgCond compares this column with MyApplication's getUserId_2, so queries
	 * that include that condition see only rows stored under that id.
	 */
	private long ownerId;// 该消息所属的用户id
	private boolean isOriginal;
	private int lostFlag;// 丢消息的次数
	private int jobstatus; // 职级权限

	private long sendTimillis;
	private long nativeGroupId; // 本地圈编号
	private String localFileUrl;
	/**
	 * SqlHelper.getnotDeleteMsgCond keeps rows where this is NULL or any value except 1, so only 1
	 * hides a row.
	 */
	private int localState = 0; // 本地消息的删除状态 0 正常 1隐藏

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTxpic() {
		return txpic;
	}

	public void setTxpic(String txpic) {
		this.txpic = txpic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public long getChatid() {
		return chatid;
	}

	public void setChatid(long chatid) {
		this.chatid = chatid;
	}

	public int getFreshState() {
		return freshState;
	}

	public void setFreshState(int freshState) {
		this.freshState = freshState;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public int getLostFlag() {
		return lostFlag;
	}

	public void setLostFlag(int lostFlag) {
		this.lostFlag = lostFlag;
	}

	public int getJobstatus() {
		return jobstatus;
	}

	public void setJobstatus(int jobstatus) {
		this.jobstatus = jobstatus;
	}

	/**
	 * Description: 设置时间 
	 * @param sendTimillis
	 */
	public void setSendTimillis(long sendTimillis) {
		this.sendTimillis = sendTimillis;
	}

	/**
	 * Description: 获取时间 
	 * @return long
	 */
	public long getSendTimillis() {
		return sendTimillis;
	}

	/**
	 * Description: 设置本地圈编号
	 * @param nativeGroupId
	 */
	public void setNativeGroupId(long nativeGroupId) {
		this.nativeGroupId = nativeGroupId;
	}

	/**
	 * Description: 获取本地圈编号
	 * @return long
	 */
	public long getNativeGroupId() {
		return nativeGroupId;
	}

	/**
	 * Description: 设置本地文件路径
	 * @param localFileUrl
	 */
	public void setLocalFileUrl(String localFileUrl) {
		this.localFileUrl = localFileUrl;
	}

	/**
	 * Description: 获取本地文件路径
	 * @return String
	 */
	public String getLocalFileUrl() {
		return localFileUrl;
	}

	public void setLocalState(int localState) {
		this.localState = localState;
	}

	public int getLocalState() {
		return localState;
	}

	/**
	 * Joins the two ids and the owner condition into one where clause. For example, groupId 5 and
	 * chatid 9 give "groupId = 5 and chatid = 9 and ( ownerId = N )", where N is the current owner
	 * id. It returns the first row the query yields, or null if no row matches.
	 */
	public static QuanZiChatMessage getQuanZiMsg(long groupId, long chatid) {
		List<QuanZiChatMessage> gchatMessages = DataSupport.where(
				"groupId = " + groupId + " and chatid = " + chatid + " and " + SqlHelper.getMyOwnMsgCond())
				.find(QuanZiChatMessage.class);
		
		// The null check and the size check both lead to a null return, so callers get null rather
		// than an exception when nothing is stored.
		if (gchatMessages != null && gchatMessages.size() > 0)
			return gchatMessages.get(0);
		
		return null;
	}

}
