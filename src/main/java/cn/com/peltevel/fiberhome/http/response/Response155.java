/*
 * Party affairs reply made of a send permission flag, the party id and a list of Serializable
 * category items. The type and studyExam codes are listed beside those fields.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 代表党政的响应参数
 */
public class Response155 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public boolean isCanSend;
		public String partyId;
		public List<CategoryItem> categoryList;
	}

	public static class CategoryItem implements Serializable {
		public long id;
		public String name;
		public String msgId;
		public int type; //1-红色档案 2-党政会议  3-学习园地
		public int studyExam;//0-不是考试  1-学习考试 2-学习
	}

}
