/*
 * Article-style reply whose resultMap is a Serializable Result. It holds a title, a digest, title
 * images, share flags, an image type code, attachments typed as Response070.Images, and a list of
 * Banner entries, each with an id and a title.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response181 extends BaseResponse {

	public Result resultMap;

	public static class Result implements Serializable {
		public String currentDate;
		public String title;
		public String digest;
		public List<String> titleImage;
		public boolean isshare;
		public boolean isinnershare;
		public int imageType;// 1容错图片 2问题概览
		public int attachCount;
		public List<Response070.Images> attachList;
		
		
		public List<Banner> objList;
	}
	
	
	public static class Banner implements Serializable {
		public long id;
		public String title;
	}
	
}
