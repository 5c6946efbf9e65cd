/*
 * Standalone holder with its own code and message. Its ResultMap carries group details (chat id,
 * images, names, notice, flags) and a list of QuanInfo entries, which compare by id.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The Class Response079.
 */
public class Response079
{
	public int code;

	public String message;

	public static class QuanInfo implements Serializable {
		public final static long ID_ALL = -1L;

		public boolean	sign;
		public String	name;
		public String	txpic;
		public String	id;
		public String	index;
		public boolean	isenabled;
		public int jobstatus;



		/**
		 * Each constructor sets only the given fields. Otherwise sign and isenabled stay false and
		 * jobstatus stays 0.
		 */
		public QuanInfo(String name) {
			this.name = name;
		}

		public QuanInfo(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public QuanInfo(String id,boolean sign, String name, String txpic) {
			this.id = id;
			this.sign = sign;
			this.name = name;
			this.txpic = txpic;
		}

		@Override
		public boolean equals(Object obj) {
			if ((null != obj) && (obj instanceof QuanInfo)) {
				QuanInfo ui = (QuanInfo) obj;
				if ((!TextUtils.isEmpty(id)) && id.equals(ui.id)) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * The Class ResultMap.
	 */
	public static class ResultMap
	{
		public long	chatid;
		public String createdate;
		public String[]	groupimg;
		public String groupname;
		public String noticemsg;
		public int	groupcount;
		public String name;
		public String intro;
		public boolean isTop;
		public boolean isConfirm;
		public boolean isNick;
		public boolean isFriend;
		public boolean isCompany;
		public List<QuanInfo> objList;

		public String	shuttleId;
		public int	type;
		public boolean	isGroup;
		public String	email;
	}

	/** The result map. */
	public ResultMap resultMap;
}
