/*
 * Groups many small nested event classes, each a plain carrier of data with no behaviour beyond
 * its constructors. Most set their fields through constructors, a few have only fields set after
 * creation, and several are empty so that the class itself is the whole signal. Type codes are
 * public int constants declared next to the class whose field takes them. Fields that a shorter
 * constructor leaves out keep their declared defaults, often -1 for positions.
 */
package cn.com.peltevel.fiberhome.model;

import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionEntity;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.util.List;

public class Event {
	public static class RefreshCommentEvent {
	}

	public static class ChannelEvent {
	}

	public static class FamilyEvent {
		/**
		 * Action codes for eventType; neither constructor checks that the value passed is one of
		 * them.
		 */
		public static final int FAMILY_EVENT_DELETE = 0x01;
		public static final int FAMILY_EVENT_EDIT = 0x02;
		public static final int FAMILY_EVENT_ADD = 0x03;
		public static final int FAMILY_EVENT_REFRESH = 0x04;

		public int eventType;
		public String familyId;

		public FamilyEvent(int eventType, String familyId) {
			super();
			this.eventType = eventType;
			this.familyId = familyId;
		}

		/**
		 * Leaves familyId null, for cases where no single family id applies.
		 */
		public FamilyEvent(int eventType) {
			super();
			this.eventType = eventType;
		}

	}

	public static class RefreshContactEvent {

		/**
		 * Codes for eventType; the constructor stores whatever int it is given without checking
		 * it.
		 */
		public static final int EVENT_ADD = 1;
		public static final int EVENT_DELETE = 2;
		public static final int EVENT_UPDATE = 3;

		public int eventType;
		public String userId;

		public RefreshContactEvent(int eventType, String userId) {
			super();
			this.eventType = eventType;
			this.userId = userId;
		}

	}

	public static class RefreshWorkPhone {
		public static final int EVENT_ADD = 1;
		public static final int EVENT_DELETE = 2;
		public static final int EVENT_LEFT_TIME = 3;

		public int type;

		public RefreshWorkPhone(int type) {
			super();
			this.type = type;
		}

	}

	public static class RedDotEvent {
		public static final int EVENT_NEW = 1;
		public static final int EVENT_RESET = 2;

		public int eventType;

		public RedDotEvent(int eventType) {
			super();
			this.eventType = eventType;
		}

	}

	public static class RefreshEmotionCollector {
		public static final int TYPE_UPDATE_EMOTION_LIST = 1;
		public static final int TYPE_ADD_EMOTION_TO_LIST = 2;

		/**
		 * The constructor chosen decides type: passing a list gives TYPE_UPDATE_EMOTION_LIST with
		 * mDatas filled and mAddedData null, while passing one entity gives
		 * TYPE_ADD_EMOTION_TO_LIST with only mAddedData filled.
		 */
		public int type;
		// 表情数据
		public List<EmotionEntity> mDatas;
		public EmotionEntity mAddedData;

		public RefreshEmotionCollector(List<EmotionEntity> mDatas) {
			super();
			this.mDatas = mDatas;
			this.type = TYPE_UPDATE_EMOTION_LIST;
		}

		public RefreshEmotionCollector(EmotionEntity data) {
			super();
			this.mAddedData = data;
			this.type = TYPE_ADD_EMOTION_TO_LIST;
		}
	}

	public static class RefreshChatState {
		public static final int TYPE_REFRESH_CHAT_UPDATE = 1;
		public static final int TYPE_REFRESH_CHAT_REMOVE = 2;
		// 数据标志
		public int type;
		// MList数据
		public Chat mChat;

		/**
		 * Defaults type to TYPE_REFRESH_CHAT_UPDATE; use the two-argument form to send
		 * TYPE_REFRESH_CHAT_REMOVE.
		 */
		public RefreshChatState(Chat mChat) {
			super();
			this.type = TYPE_REFRESH_CHAT_UPDATE;
			this.mChat = mChat;
		}

		public RefreshChatState(int type, Chat mChat) {
			super();
			this.type = type;
			this.mChat = mChat;
		}
	}

	public static class UpdateRemarkEvent {
		public String userId;
		public String remark;

		public UpdateRemarkEvent(String userId, String remark) {
			super();
			this.userId = userId;
			this.remark = remark;
		}

	}

	/**
	 * Connection states declared beside NetworkEvent, whose type field takes a plain int that is
	 * not checked against them.
	 */
	public static int NETWORK_CONNECTED = 1;
	public static int NETWORK_DISCONNECTED = 2;

	public static class NetworkEvent {
		public int type;

		public NetworkEvent(int type) {
			super();
			this.type = type;
		}
	}

	public static class RefreshNewsInfoEvent {

		/**
		 * 标记状态：新闻信息刷新
		 */
		public static final int REFRESH_INFO_EVENT_TYPE_COMMET_ADD = 0x01;
		public static final int REFRESH_INFO_EVENT_TYPE_COMMET_DEC = 0x02;
		public static final int REFRESH_INFO_EVENT_TYPE_ZAN_ADD = 0x03;
		public static final int REFRESH_INFO_EVENT_TYPE_ZAN_DEC = 0x04;

		public int type;
		public String infoId;
		public int count;

		/**
		 * Stores all three values as given; count is not checked for sign or range.
		 */
		public RefreshNewsInfoEvent(int type, String infoId, int count) {
			super();
			this.type = type;
			this.infoId = infoId;
			this.count = count;
		}
	}

	public static class SignAjustClock {

	}

	public static class CommentUpdateEvent {
		public Comment comment;

		public CommentUpdateEvent(Comment comment) {
			super();
			this.comment = comment;
		}

	}

	public static class weiChatEvent {
		public int type;

		public weiChatEvent(int type) {
			super();
			this.type = type;
		}

	}

	public static class changeEvent {
		public int type;

		public changeEvent(int type) {
			super();
			this.type = type;
		}

	}

	public static class BanCheEvent {
		public String name;

		public BanCheEvent(String name) {
			super();
			this.name = name;
		}

	}

	public static class ReFreshEvent {
		public int type;

		public ReFreshEvent(int type) {
			super();
			this.type = type;
		}

	}

	public static class RueDuEvent {
		/**
		 * The -1 default is always replaced because the only constructor assigns position; the
		 * same holds for ZanEvent and CommentEvent.
		 */
		public int position = -1;
		public String newsId;

		public RueDuEvent(int position, String newsId) {
			super();
			this.position = position;
			this.newsId = newsId;
		}

	}

	public static class ZanEvent {
		public int position = -1;
		public String newsId;

		public ZanEvent(int position, String newsId) {
			super();
			this.position = position;
			this.newsId = newsId;
		}

	}

	public static class CommentEvent {
		public int position = -1;
		public String newsId;

		public CommentEvent(int position, String newsId) {
			super();
			this.position = position;
			this.newsId = newsId;
		}

	}

	public static class QuanEvent {
		/**
		 * Static but not final, and the only type code QuanEvent declares.
		 */
		public static int TYPE_QUAN_EVENT_TRANSFER_OWNER = 4;

		public int type;
		public String value;

		public QuanEvent(int type, String value) {
			super();
			this.type = type;
			this.value = value;
		}
	}

	public static class PersonEvent {
		public int type;
		public String value;

		public PersonEvent(int type, String value) {
			super();
			this.type = type;
			this.value = value;
		}

	}

	public static class MainEvent {
		public int type;
		/**
		 * Each longer constructor fills one more field, and omitted ones keep position -1, plus
		 * true and value -1; for example new MainEvent(t, 3) gives position 3, plus true and value
		 * -1.
		 */
		public int position = -1;
		public boolean plus = true;
		public int value = -1;

		public MainEvent(int type) {
			super();
			this.type = type;
		}

		public MainEvent(int type, int position) {
			super();
			this.type = type;
			this.position = position;
		}

		public MainEvent(int type, int position, boolean plus) {
			super();
			this.type = type;
			this.position = position;
			this.plus = plus;
		}

		public MainEvent(int type, int position, boolean plus, int value) {
			super();
			this.type = type;
			this.position = position;
			this.plus = plus;
			this.value = value;
		}

	}

	public static class MyActivityEvent {
		public int position = -1;

		/**
		 * The no-argument form leaves position at -1.
		 */
		public MyActivityEvent() {
			super();
		}

		public MyActivityEvent(int position) {
			super();
			this.position = position;
		}

	}

	public static class CommentRespEvent {
		public Comment comment;

		public CommentRespEvent(Comment comment) {
			super();
			this.comment = comment;
		}

	}

	public static class ReplyEvent {
		public int commentPosition;
		public String replyId;
		public CommentReply newReply;

		public ReplyEvent(int commentPosition, String replyId,
						  CommentReply newReply) {
			super();
			this.commentPosition = commentPosition;
			this.replyId = replyId;
			this.newReply = newReply;
		}
	}

	public static class PushEvent {
		/**
		 * Icon codes declared on PushEvent, though its constructor stores only a position.
		 */
		public static final int HIDE_ICON = 11;
		public static final int SHOW_ICON = 22;

		public int position = -1;

		public PushEvent(int position) {
			super();
			this.position = position;
		}
	}

	public static class FavoriteFreshEvent {
		public final static int ADD = 1;
		public final static int DELETE = 2;
		/**
		 * type is final, so it is fixed once the constructor runs.
		 */
		public final int type;

		public FavoriteFreshEvent(int type) {
			super();
			this.type = type;
		}

	}

	public static class TaskRefreshEvent {

	}

	public static class SizeEvent {

	}

	/**
	 * No constructor: type and data are set after creation, and data is an untyped Object that the
	 * reader must cast.
	 */
	public static class AttachFileEvent {
		public int type;
		public Object data;
	}

	/**
	 * Fields are assigned directly after construction, since there is no constructor.
	 */
	public static class ReceiptHandleResultEvent {
		public String receiptId;
		public int hType;
		public String data;
	}

	public static class TaskListRefreshEvent {
		public static final int TYPE_CLEAR_DOT = 1;
		public static final int TYPE_UPDATE_STATE = 2;
		public static final int TYPE_DELETE = 3;
		public static final int TYPE_ADD = 4;
		public static final int TYPE_FRESH = 5;

		public int type;
		public String taskId;

		public TaskListRefreshEvent(int type, String taskId) {
			super();
			this.type = type;
			this.taskId = taskId;
		}
	}

	/**
	 * The two constructors fill different fields: the first sets type and leaves taskId null, the
	 * second sets taskId and leaves type at 0; both always overwrite the -1 count defaults.
	 */
	public static class TaskProcessRefreshEvent {
		public int unFinishedCnt = -1;
		public int finishedCnt = -1;
		public int type;
		public String taskId;

		public TaskProcessRefreshEvent(int unFinishedCnt, int finishedCnt,
									   int type) {
			this.unFinishedCnt = unFinishedCnt;
			this.finishedCnt = finishedCnt;
			this.type = type;
		}

		public TaskProcessRefreshEvent(int unFinishedCnt, int finishedCnt,
									   String taskId) {
			this.unFinishedCnt = unFinishedCnt;
			this.finishedCnt = finishedCnt;
			this.taskId = taskId;
		}
	}

	public static class AnswerListEvent {

	}

	/**
	 * answerId is a long assigned directly, as there is no constructor.
	 */
	public static class AnswerDetailEvent {
		public long answerId;
	}

	/**
	 *
	 * 学比赶超 - 绵阳榜
	 *
	 */
	public static class SinkRankEvent {
		public String img;

		public SinkRankEvent(String img) {
			this.img = img;
		}
	}

	public static class PayStatusEvent {
		public boolean isPaySuccess;

		public PayStatusEvent(boolean isPaySuccess) {
			this.isPaySuccess = isPaySuccess;
		}
	}

	public static class SuggestionReadEvent {
		public String adviceId;
	}

	public static class SuggestionAddEvent {

	}

	public static class UpdateApplyRecordEvent {
	}

	public static class StudyOrExamReadEvent {
		public int index;
	}

	public static class UpdateMessageListEvent {

		public String msgId;

		/**
		 * Leaves msgId null.
		 */
		public UpdateMessageListEvent() {
			super();
		}

		public UpdateMessageListEvent(String msgId) {
			super();
			this.msgId = msgId;
		}

	}

	public static class UpdateGroupTitleEvent {
	}

	public static class GroupChangeEvent {
		public static final int ACTION_OnUserRemoved = 0x00;
		public static final int ACTION_OnGroupDestroyed = 0x01;
		public static final int ACTION_OnMemberExited = 0x02;
		// 修改群
		public static final int ACTION_ModifyGroupName = 0x03;

		/**
		 * The -1 default is always overwritten, since the only constructor sets type.
		 */
		public int type = -1;
		public String groupId;

		public GroupChangeEvent(int type, String groupId) {
			super();
			this.type = type;
			this.groupId = groupId;
		}
	}
}
