/*
 * Holds a group list response and copies each GroupInfo into a local QuanZiGroup record. ResultMap
 * carries three single groups and a list. saveOrUpdateToQuanZiGroup looks up the stored record by
 * id, creating one if none is found. It then overwrites the record's fields from the GroupInfo and
 * updates or saves it. It returns the record in every case.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;

import java.io.Serializable;
import java.util.List;

public class Response078 extends BaseResponse
{

	public ResultMap resultMap;

	public class ResultMap
	{

		public GroupInfo signGroup;

		public GroupInfo remindGroup;

		public GroupInfo fileHelperGroup;

		public List<GroupInfo> objList;
	}

	public static class GroupInfo implements Serializable
	{
		public long id;
		public String name;
		public String index;
		public String joindate;
		public int    groupcount;
		public int   type;
		public boolean    isLuckyDraw;
		public boolean    isDelete;
		public GroupMember[] userList;
		public String[] txpic;

		public boolean istop;

		public static QuanZiGroup saveOrUpdateToQuanZiGroup(GroupInfo gi) {
			QuanZiGroup groupTable =
					QuanZiController.getQuanZiGoup(gi.id);
			if (null == groupTable) {
				groupTable = new QuanZiGroup(gi.id);
			}

			// groups of type 6 are left untouched
			if (groupTable.getType() == 6) {
				return groupTable;
			}

			// Integer.parseInt throws NumberFormatException when the current user id is not a
			// decimal number, before any field has been changed.
			groupTable.setOwnerId(Integer.parseInt(MyApplication.getApplication().getUserId_2()));

			if (null != gi.txpic) {
				// Joins the picture strings with "#": {"a","b"} builds "#a#b", and dropping the
				// first separator gives "a#b". An empty array leaves the stored value untouched.
				StringBuffer s = new StringBuffer();
				for (String url : gi.txpic) {
					s.append("#").append(url);
				}
				if (s.length() > 0) {
					groupTable.setUsersPic(s.substring("#".length()));
				}
			}
			groupTable.setLuckyDraw(gi.isLuckyDraw);
			groupTable.setCreateName(gi.name);
			groupTable.setJoinDate(gi.joindate);
			groupTable.setPlacedTop(gi.istop);
			groupTable.setType(gi.type);
			groupTable.setCompanyId(CompanyHelper.getCompanyIdWithType(gi.type));
			groupTable.setGroupCount(gi.groupcount);
			groupTable.setDeleted(gi.isDelete);
			if (null != gi.userList) {
				// Uses the same pattern with a space, so members named Li and Wang give "Li Wang".
				// A null name is appended as the text "null".
				StringBuffer memberNames = new StringBuffer();
				for (GroupMember member : gi.userList) {
					memberNames.append(" ").append(member.name);
				}
				if (memberNames.length() > 0) {
					groupTable.setGroupMemberNames(memberNames.substring(" ".length()));
				}
			}
			// A zero id is taken to mean the record has no stored row yet, so it is saved rather
			// than updated.
			if (0 != groupTable.getId()) {
				groupTable.update(groupTable.getId());
			} else {
				groupTable.save();
			}

			return groupTable;
		}
	}

	public static class GroupMember implements Serializable
	{
		public long  id;
		public String name;
	}

}
