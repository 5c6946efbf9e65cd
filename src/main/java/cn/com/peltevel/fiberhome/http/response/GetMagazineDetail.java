/*
 * Magazine detail response: the result map carries a column id, the articles, a total count, the
 * magazine itself, its organizer and two display flags.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.HashMap;
import java.util.List;

public class GetMagazineDetail extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public String columnId;
		/**
		 * Articles arrive as loosely typed string maps rather than a bean, so each field is read
		 * by key.
		 */
		public List<HashMap<String, String>> articleList;
		/**
		 * totalCount is a string here, not a number.
		 */
		public String totalCount;
		public Magazine magazine;
		public Organizer organizer;
		public boolean isHavePast;
		public boolean isShow;
	}

	public static class Organizer {
		public String companyname;
		public String companyaddr;
		public String companyphone;
		public String companyemail;
		public String companyinter;

	}

	public static class Magazine {
		public String coverimage;
		public String department;
		public String columnid;
		public String digest;
		public String id;
		public String name;
		/**
		 * Vote, comment and view counts are ints, while id and periods are strings.
		 */
		public int votecount;
		public String periods;
		public int commentcount;
		public int viewcount;

	}

}
