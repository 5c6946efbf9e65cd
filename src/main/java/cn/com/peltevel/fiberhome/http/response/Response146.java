/*
 * Menu reply whose resultMap holds the menu entries and the filter options. A MenuInfo has two
 * codes, type and msgid, and the MENU_TYPE and MSGID constants list the values those two fields
 * can hold.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表菜单的响应参数
 */
public class Response146 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<MenuInfo> menuList;
		public List<FilterInfo> filterList;
	}

	/**
	 * The constants are static and belong to the class, not to an entry; only the fields from id
	 * onward vary per menu item.
	 */
	public static class MenuInfo {

		/**
		 * 菜单类型:1原生 2H5 3应用程序
		 */
		public static final int MENU_TYPE_NATIVE = 1;
		public static final int MENU_TYPE_HTML5 = 2;
		public static final int MENU_TYPE_INFO = 3;

		/**
		 * 通过msgid来区分菜单的各项功能
		 */
		public static final String MSGID_HOME = "HOME"; // 首页
		public static final String MSGID_SUBCOMPANY = "SUBCOMPANY"; // 业务板块
		public static final String MSGID_HELP = "MYHELP";// 我的互助圈（同行互助）
		public static final String MSGID_ADVICE = "MYADVICE"; // 诉情站（我的诉情）
		public static final String MSGID_ADVICE_FOR_PRESIDENT = "ADVICE_FOR_PRESIDENT"; // 局长信箱
		public static final String MSGID_LEARN = "AUTO_LOGIN_LEARN"; // 学习园
		public static final String MSGID_SHOP = "SHOP"; // 福利站
		public static final String MSGID_EXCHANGE = "AUTO_LOGIN_KEBAN"; // 工单物流
		public static final String MSGID_PARKSERVICE = "PARKSERVICE"; // 车位服务
		public static final String MSGID_CONTACT = "CONTACT"; // 我的通讯录
		public static final String MSGID_MAGAZINE = "MAGAZINE"; // 云杂志
		public static final String MSGID_KNOWLEDGE = "KNOWLEDGE"; // 知识问答
		public static final String MSGID_VIDEO = "VIDEO"; // 达人课堂
		public static final String MSGID_XXQG = "XXQG"; //学习强国
		public static final String MSGID_LIVEROOM = "LIVE"; //直播室
		
		public static final String MSGID_PARTY  = "PARTY";//红色档案
		
		
		/**
		 * id is a long here, while FilterInfo.id below is an int.
		 */
		public long id; // 菜单id
		public String name;// 菜单名称
		public String url;// 需要跳转的网址
		public String icon; // 图标
		public String msgid; // 通过msgid来区分菜单的各项功能
		public int type; // 菜单类型:1原生 2H5 3应用程序
		// 自定义变量 ，在选中/取消时候会更改,是否显示在主页上
		public boolean isget;

		/**
		 * Empty no-argument constructor, so fields keep Java defaults: isget starts false, type
		 * starts 0 and the strings start null until set.
		 */
		public MenuInfo() {
		}
	}

	/**
	 * One filter option, made of a type code, a numeric id and a display name.
	 */
	public static class FilterInfo {
		
		/** 筛选的类型  */
		public int type;
		
		/** 筛选类型id */
		public int id;
		
		/** 筛选类型名称 */
		public String name;
		
		/**
		 * Explicit no-argument constructor, so type and id start at 0 and name starts null.
		 */
		public FilterInfo(){}
	}

}
