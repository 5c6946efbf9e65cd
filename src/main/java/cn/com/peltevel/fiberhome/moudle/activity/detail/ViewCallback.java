/*
 * Action codes that a view passes as type to onViewCallback, so the receiver can tell which event
 * fired, with any payload in the varargs. Every code here is distinct. The derived codes resolve
 * to 402, 102, 103, 132 and 501.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

/**
 * 用于View和父类或者parentView之间通信,
 * 从activity里面传递的，可以先给ViewCallbck实例加个register函数，然后在activity创建View时调用ViewCallback的register函数，
 * 这样在view里面调用方法时，就可以触发到Activity里面的方法
 */
public interface ViewCallback {
	
	
	/** 检索图片 */
	public static final int ACTION_QUERY_IMAGE = 401;
	/** 搜索集群图片 */
	public static final int ACTION_QUERY_CLUSTER_IMAGE = ACTION_QUERY_IMAGE + 1;
	/** 发送视频 */
	public static final int ACTION_SEND_VIDEO = 403;
    
	/** 查询资讯详情*/
	public static final int LAY_RELEVANT_INFORMATION_DETAIL = 111;
	/** 查询大图集(进入图集详情)*/
	public static final int LAY_RELEVANT_INFORMATION_PICTURES = 112;
	
	/** 查询成员详情 */
	public static final int LAY_MEMBER_QUERY_DETAIL_INFO = 120;
	
	/** 输入输入状态改变 */
	public static final int LAY_HIDDEN_INPUT = 201;
	
	/** 加载更多 */
	public static final int LAY_COMMENT_DEBRIS_LOAD_MORE = 101;
	/** 增加一条新的评论 */
	public static final int LAY_COMMENT_DEBRIS_MAKE_NEW = LAY_COMMENT_DEBRIS_LOAD_MORE + 1;
	/** 删除一条评论 */
	public static final int LAY_COMMENT_DEBRIS_DEL_SELF = LAY_COMMENT_DEBRIS_MAKE_NEW + 1;
	
	/** 触发圈子成员列表增删车 */
	public static final int LAY_QUANZI_MEMBER_SEARCH_CHANGED = 131;
    /**
     * Resolves to 132. LAY_ACTIVITY_DETAIL_MAP below is 133, so the two codes stay distinct.
     */
    public static final int LAY_QUANZI_MEMBER_ADD_CANCEL = LAY_QUANZI_MEMBER_SEARCH_CHANGED + 1;  
    /** 语音上传完毕 */
    public static final int LAY_CHAT_VOICE_RECORD_COMPLETE = 140;	   
    /** 查询小地图 */
    public static final int LAY_ACTIVITY_DETAIL_MAP = 133;
    
	/**
	 * Resolves to 501, directly below the DOWN and UP codes 502 and 503.
	 */
	public static final int LAY_CHAT_SOFTINPUT_OTHER = LAY_HIDDEN_INPUT + 300;
	
	/** 高度变小 */
	public static final int LAY_CHAT_SOFTINPUT_DOWN = 502;
	/** 高度变大 */
	public static final int LAY_CHAT_SOFTINPUT_UP = 503;
	
	/** 点击了部门控件 */
	public static final int LAY_QUANZI_MEMBER_DEPARTMENT_CLICK = 601;

	/** 点击了搜索界面 */
	public static final int LAY_QUANZI_SEARCH_MEMBER_CLICK = 602;
	
	public static final int LAY_QUANZI_SHOW_OR_DISMISS_LOADING_DIALOG = 603;
	
	/**
	 * Implementers dispatch on type. The data array may be empty, and what it holds depends on the
	 * action.
	 */
	public void onViewCallback(int type, Object... data);
}
