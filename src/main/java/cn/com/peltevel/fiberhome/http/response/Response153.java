/*
 * Ranking reply made of a current date string and a list of categories. Each category holds a list
 * of NewInfo items and an isMore flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表绩效排名中绩效排名的响应参数
 */
public class Response153 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public String currentDate;
		public List<Category> categoryList;
	}

	public static class Category {
		public int id;
		public String name;
		public List<NewInfo> objectList;
		public boolean isMore;
	}

}
