package cn.com.peltevel.fiberhome.database;

import android.database.Cursor;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziDbHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.google.gson.Gson;

import java.util.List;

/**
 * Description: 用户的圈列表
 */
public class QuanZiGroup extends DataSupport {

	// 无数据
	public static final int TYPE_NONE = 0;
	// 公交类的
	public static final int TYPE_BUS = 1;
	// 工作类的
	public static final int TYPE_WORK = 2;
	// 固有类的
	public static final int TYPE_INHERENT = 3;
	// 单聊
	public static final int TYPE_SINGLE = 4;
	// 生活圈
	public static final int TYPE_LIFE = 5;
	public static final String MEMBER_NAME_SPLIT = " ";

	//内部帮
    public static final int TYPE_HELP = 6;
    public static final int TYPE_FILE_HELP = 7;
    public static final int TYPE_SIGN_HELP = 8;
	
	/**
	 * 自增ID.
	 */
	private long id;

	/**
	 * 圈ID.
	 */
	private long groupId;

	/**
	 * 名称
	 */
	private String lastUserName;
	/**
	 * 创建名称
	 */
	private String createName;

	/**
	 * 加入日期
	 */
	private String joinDate;

	/**
	 * 消息免打扰
	 */
	private boolean donotDisturb;
	
	/**
	 * 消息未读数
	 */
	private int unread;
	// 公司邀请未读数
	private int inviteUnRead;
	// 公司邀请意见反馈数
	private int feedbackUnRead;
	
	private String lastSignReadTime;

	/**
	 * 公告
	 */
	private String announcement;

	private boolean isLuckyDraw;

	/**
	 * 忽略的未读数
	 */
	private int ignoreunread;

	/**
	 * 置顶圈
	 */
	private boolean isPlacedTop;

	private String lastMessageDate;

	private String lastMessageContent;

	private String lastMessageContentInfo;

	private int lastMessageType;

	private String lastUserPic;

	private long lastUserId;

	private String usersPic;

	private String lastFileUrl;

	private int type = 2;

	/**
	 * 是否删除
	 */
	private boolean isDeleted;

	private int atUnRead;

	private long lastChatid;

	private long ownerId;

	private String companyId;
	
	/**
	 * 未读提醒时间
	 */
	private String firstUnreadTime;
	
	private int lastMessageSendState = 6;

	/**
	 * 群成员人数
	 */
	private int groupCount;
	
	public QuanZiGroup() {

	}

	public QuanZiGroup(long groupId) {
		this.groupId = groupId;
	}

	public static int getTotalQuanZiMessageUnreadCount() {
		String sqlStr = MyApplication.getApplication().getUserId_2();
		
		int unRead = 0;
		if (sqlStr != null) {
			String con;
			  if (UserSession.session().getCompanyId() != null) {
                con = " (companyId = " + UserSession.session().getCompanyId() + " or companyId is null) ";
              } else {
                con = " (companyId is null) ";
              }
			Cursor cursor = null;
			if (BaseUtils.isIngoreSignInfo()) {
				cursor = DataSupport.findBySQL(
						"select sum(unread) as sumr from quanzigroup where ownerId = ? and donotDisturb = 0 and isDeleted = 0 and unread != ignoreunread and " + con, sqlStr);
			} else {
				cursor = DataSupport.findBySQL(
						"select sum(unread) as sumr from quanzigroup where ownerId = ? and donotDisturb = 0 and isDeleted = 0 and " + con, sqlStr);
			}
			if (cursor != null) {
				cursor.moveToFirst();
				unRead = cursor.getInt(0);
				cursor.close();
			}
		}
		return unRead;
	}
	
	public static boolean hasQuanZiMessageUnreadMessage() {
		String[] fields = { "unread"};
		String con = "";	
		  if (UserSession.session().getCompanyId() != null) {
          con = " (companyId = " + UserSession.session().getCompanyId() + " or companyId is null) ";
        } else {
          con = " (companyId is null) ";
        }
		List<QuanZiGroup> list = DataSupport.select(fields).where("ownerId = ? and unread > 0 and " + con, MyApplication.getApplication().getUserId_2()).limit(1).find(QuanZiGroup.class);
		return list.size() > 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof QuanZiGroup) {
			QuanZiGroup temp = (QuanZiGroup) obj;
			if (temp.groupId == this.groupId) {
				return true;
			}
		}
		
		return false;
	}

	public boolean isLuckyDraw() {
		return isLuckyDraw;
	}

	public void setLuckyDraw(boolean isLuckyDraw) {
		this.isLuckyDraw = isLuckyDraw;
	}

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

	public String getLastUserName() {
		return lastUserName;
	}

	public void setLastUserName(String lastUserName) {
		this.lastUserName = lastUserName;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(String joinDate) {
		this.joinDate = joinDate;
	}

	public boolean isDonotDisturb() {
		return donotDisturb;
	}

	public void setDonotDisturb(boolean donotDisturb) {
		this.donotDisturb = donotDisturb;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
		
		if (unread == 0) {
			setFirstUnreadTime("");
		} else if (unread < 0) {
			this.unread = 0;
		}
		if (this.unread == 0) {
			setIgnoreunread(0);
		}
	}

	public int getInviteUnRead() {
		if (inviteUnRead < 0) {
			inviteUnRead = 0;
		}
		return inviteUnRead;
	}

	public void setInviteUnRead(int unread) {
		if (unread < 0) {
			inviteUnRead = 0;
		} else {
			this.inviteUnRead = unread;
		}
	}

	public int getFeedbackUnRead() {
		if (feedbackUnRead < 0) {
			feedbackUnRead = 0;
		}
		return feedbackUnRead;
	}

	public void setFeedbackUnRead(int unread) {
		if (unread < 0) {
			feedbackUnRead = 0;
		} else {
			this.feedbackUnRead = unread;
		}
	}
	
	public String getLastSignReadTime() {
		return lastSignReadTime;
	}

	public void setLastSignReadTime(String time) {
		this.lastSignReadTime = time;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public int getIgnoreunread() {
		return ignoreunread;
	}

	public void setIgnoreunread(int ignoreunread) {
		this.ignoreunread = ignoreunread;
	}

	public boolean isPlacedTop() {
		return isPlacedTop;
	}

	public void setPlacedTop(boolean isPlacedTop) {
		this.isPlacedTop = isPlacedTop;
	}

	public String getLastMessageDate() {
		return lastMessageDate;
	}

	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public String getLastMessageContent() {
		return lastMessageContent;
	}

	public void setLastMessageContent(String lastMessageContent) {
		this.lastMessageContent = lastMessageContent;
	}

	public String getLastMessageContentInfo() {
		return lastMessageContentInfo;
	}

	public void setLastMessageContentInfo(String lastMessageContentInfo) {
		this.lastMessageContentInfo = lastMessageContentInfo;
	}

	public long getLastUserId() {
		return lastUserId;
	}

	public void setLastUserId(long lastUserId) {
		this.lastUserId = lastUserId;
	}

	public String getLastUserPic() {
		return lastUserPic;
	}

	public void setLastUserPic(String lastUserPic) {
		this.lastUserPic = lastUserPic;
	}

	public String getUsersPic() {
		return usersPic;
	}

	public void setUsersPic(String usersPic) {
		this.usersPic = usersPic;
	}

	public String getLastFileUrl() {
		return lastFileUrl;
	}

	public void setLastFileUrl(String lastFileUrl) {
		this.lastFileUrl = lastFileUrl;
	}

	public int getLastMessageType() {
		return lastMessageType;
	}

	public void setLastMessageType(int lastMessageType) {
		this.lastMessageType = lastMessageType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLastChatid() {
		return lastChatid;
	}

	public void setLastChatid(long lastChatid) {
		this.lastChatid = lastChatid;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Description: 设置所属公司 
	 * @param companyId
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * Description: 获取所属公司 
	 * @return String
	 */
	public String getCompanyId() {
		return this.companyId;
	}

	/**
	 * Description: 设置是否删除 
	 * @param isDeleted
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Description: 获取是否删除 
	 * @return boolean
	 */
	public boolean isDeleted() {
		return this.isDeleted;
	}

	public boolean isCompany() {
		return isCompany(this.type);
	}

	/**
	 * 除单聊、生活圈、内部帮及文件帮外的圈都是公司
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isCompany(int type) {
		return !(type == QuanZiGroup.TYPE_SINGLE || type == QuanZiGroup.TYPE_LIFE||type==QuanZiGroup.TYPE_HELP||type==TYPE_FILE_HELP);
	}

	public void saveOrUpdateLastChatMessageInfo(Chat gc) {
		this.lastChatid = gc.chatid;
		this.lastMessageDate = gc.createdate;
		this.lastMessageContent = gc.content;
		this.lastUserId = gc.userid;
		this.lastUserPic = gc.txpic;
		this.lastUserName = gc.username;
		this.lastFileUrl = gc.fileurl;
		this.lastMessageType = gc.contenttype;
		this.lastMessageSendState = gc.sendState;

		if (this.id == 0) {
			this.save();
		} else {
			this.update(this.id);
		}

	}

	public void saveOrUpdate() {
		if (this.id == 0) {
			this.save();
		} else {
			this.update(this.id);
		}
	}

	/**
	 * Description: 设置最后一条消息发送状况
	 * @param sendState
	 */
	public void setLastMessageSendState(int sendState) {
		this.lastMessageSendState = sendState;
	}

	/**
	 * Description: 获取最后一条消息发送状况
	 * @return int
	 */
	public int getLastMessageSendState() {
		return this.lastMessageSendState;
	}

	public String getFirstUnreadTime() {
		return firstUnreadTime;
	}

	public void setFirstUnreadTime(String firstUnreadTime) {
		this.firstUnreadTime = firstUnreadTime;
	}
	
	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}
	
	public int getAtUnRead() {
		return atUnRead;
	}

	public void setAtUnRead(int atUnRead) {
		this.atUnRead = atUnRead;
		if (this.atUnRead < 0) {
			this.atUnRead = 0;
		}
	}
	
	/**
	 * 群成员名字字符串 用空格分割
	 */
	private String groupMemberNames;
	
	/**
	 * 获取群成员名字字符串
	 * 
	 * @return
	 */
	public String getGroupMemberNames() {
		return groupMemberNames;
	}
	
	public void setGroupMemberNames(String groupMemberNames) {
		this.groupMemberNames = groupMemberNames;
	}
	
	/**
	 * 删除群成员名字字符串 用空格分割
	 */
	public void deleteQuanziGroupMemberName(String groupMemberName) {
		String[] group_names = getGroupMemberNames().split(" ");
		StringBuffer buffer = new StringBuffer("");
		//遍历删除
		for(String s : group_names) {
			if(groupMemberName.equals(s) == false) {
				buffer.append(" ").append(s);
			}
		}
		if(buffer.length() == 0) {
			setGroupMemberNames("");
		} else {
			setGroupMemberNames(buffer.substring(" ".length()));
		}
	}
	
	/**
	 * 删除多个群成员名字
	 * @param groupMemberNames
	 */
	public void deleteQuanziGroupMemberNames(List<String> groupMemberNames) {
		String oldGroupNames = getGroupMemberNames();
		String[] group_names = null;
		if(TextUtils.isEmpty(oldGroupNames) == false) {
			group_names = oldGroupNames.split(" ");
		}
		
		StringBuffer buffer = new StringBuffer("");
		//遍历删除
		if(group_names != null) {
			for(String s : group_names) {
				if(groupMemberNames.contains(s) == false) {
					buffer.append(" ").append(s);
				}
			}
		}
		if(buffer.length() == 0) {
			setGroupMemberNames("");
		} else {
			setGroupMemberNames(buffer.substring(" ".length()));
		}
	}
	
	/**
	 * 单聊：当前用户名字后接对方名字
	 * @param addName
	 */
	public void addSingleChatGroupMemberNames(String addName) {
		StringBuffer buffer = new StringBuffer(MyApplication.getApplication().getUserInfo().getName());
		buffer.append(" ").append(addName);
		setGroupMemberNames(buffer.toString());
	}
	
	/**
	 * 按名字列表添加群成员
	 */
	public void addQuanziGroupMemberByNameList(List<String> nameList) {
		if(nameList == null || nameList.size() == 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		for(String member : nameList) {
			buffer.append(" ").append(member);
		}
		if(buffer.length() < " ".length()) {
			return;
		}
		String names = buffer.substring(" ".length());
		addQuanziGroupMemberNames(names);
	}
	
	/**
	 * 
	 * @param names 成员依次添加空格分割好的字段
	 */
	public void addQuanziGroupMemberNames(String names) {
		StringBuffer buffer = new StringBuffer(" ");
		if(getGroupMemberNames() != null) {
			buffer.append(getGroupMemberNames()).append(" ");
		}
		
		buffer.append(names);
		
		setGroupMemberNames(buffer.substring(" ".length()));
	}
	
	/**
	 * 添加圈成员，只添加到已有名字字符串后面
	 * @param list
	 */
	public void addQuanziGroupMemberNames(List<Response073.UserInfo> list) {
		StringBuffer buffer = new StringBuffer("");
		if(getGroupMemberNames() != null) {
			buffer.append(getGroupMemberNames());
		}
		for(Response073.UserInfo info : list) {
			buffer.append(" ").append(info.name);
		}
		setGroupMemberNames(buffer.toString());
	}
	
	/**
	 * 添加圈成员，只添加到已有名字字符串后面
	 * @param list
	 */
	public void addQuanziGroupNames(List<String> list) {
		StringBuffer buffer = new StringBuffer("");
		if(getGroupMemberNames() != null) {
			buffer.append(getGroupMemberNames());
		}
		for(String s : list) {
			buffer.append(" ").append(s);
		}
		setGroupMemberNames(buffer.toString());
	}
	
	/**
	 * 
	 * @param isAdd
	 * @param type
	 * @param groupid
	 * @param selected
	 */
	public static String getQuanziGroupMemberNames(boolean isAdd, int type, 
			String groupid, List<Response073.UserInfo> selected) {
		StringBuffer buffer = new StringBuffer("");
		if(isAdd && type == QuanZiGroup.TYPE_SINGLE) {
			QuanZiGroup qzg = QuanziDbHelper.getQuanziGroup(0L, BaseUtils.safeParseLong(groupid));
			if(qzg != null && qzg.getGroupMemberNames() != null) {
				buffer.append(" ").append(qzg.getGroupMemberNames());
			}
		}
		for(Response073.UserInfo info : selected) {
			buffer.append(" ").append(info.name);
		}
		if(buffer.length() < " ".length()) {
			return "";
		}
		return buffer.substring(" ".length());
	}
	
	/**
	 * 单聊合并名字字符串
	 * 
	 * @param isAddSingle
	 * @param groupid
	 * @param selected
	 * @return
	 */
	public static String getQuanziAddedMemberNames(
			boolean isAddSingle, String groupid, List<String> selected) {
		StringBuffer buffer = new StringBuffer("");
		if(isAddSingle) {
			QuanZiGroup qzg = QuanziDbHelper.getQuanziGroup(0L, Long.parseLong(groupid));
			if(qzg != null && qzg.getGroupMemberNames() != null) {
				buffer.append(" ").append(qzg.getGroupMemberNames());
			}
		}
		for(String s : selected) {
			buffer.append(" ").append(s);
		}
		return buffer.substring(" ".length());
	}
	
	/**
	 * 单聊合并名字字符串
	 * 
	 * @param isAdd
	 * @param type
	 * @param groupid
	 * @param selected
	 * @return
	 */
	public static String getQuanziGroupNames(
			boolean isAdd, int type, String groupid, List<String> selected) {
		StringBuffer buffer = new StringBuffer("");
		if(isAdd && type == QuanZiGroup.TYPE_SINGLE) {
			QuanZiGroup qzg = QuanziDbHelper.getQuanziGroup(0L, Long.parseLong(groupid));
			if(qzg != null && qzg.getGroupMemberNames() != null) {
				buffer.append(" ").append(qzg.getGroupMemberNames());
			}
		}
		for(String s : selected) {
			buffer.append(" ").append(s);
		}
		return buffer.substring(" ".length());
	}
	
	/**
	 * 
	 * @param contentType 10 有人@我   19 进圈申请   20 邀请反馈
	 * @return
	 */
	public static String getLastMsgContentInfo(int contentType, int count) {
		String json = "";
		if(contentType  == 10){
			json = new Gson().toJson(new QuanZiController.MessageContentInfo(3, "<font color = '#B71414' >[有人@我]</font>"));
		}
		else if(contentType  == 19){
			String ss = "<font color = '#B71414' >[" + count + "条进圈申请]</font>";
			json = new Gson().toJson(new QuanZiController.MessageContentInfo(4, ss));
		}
		else if(contentType  == 20){
			String ss = "<font color = '#B71414' >[" + count + "条邀请反馈]</font>";
			json = new Gson().toJson(new QuanZiController.MessageContentInfo(5, ss));
		}
		return json;
	}
	
	public String getLastMessageContentStr(){
		
		String content = "";
		
		QuanZiController.MessageContentInfo info = GsonUtils
				.fromJson(getLastMessageContentInfo(), QuanZiController.MessageContentInfo.class);
		 
		if(info != null && info.type == 2){
			content = getLastMessageContentInfo();	
		}
		else if(getAtUnRead() > 0)
		{
			content = getLastMsgContentInfo(10,getAtUnRead());
			
		}
		else if(getInviteUnRead() > 0)
		{
			content = getLastMsgContentInfo(19,getInviteUnRead());
		}
		else if(getFeedbackUnRead() > 0)
		{
			content = getLastMsgContentInfo(20,getFeedbackUnRead());
		}
		return content;
	}
	 
}
