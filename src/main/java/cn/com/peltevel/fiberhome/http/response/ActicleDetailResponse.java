/*
 * Article detail response: the result map bundles one Article with its image urls, a favorites id,
 * a list of further Article entries and the Magazine they belong to.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ActicleDetailResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public Article article;
		public List<String> imagesUrl;
		public String favoritesId;
		public List<Article> articleList;
		public Magazine magazine;
	}
	
	public static class Article {
		public String id;
		public String magazineid;
		public String titleimage;
		public String title;
		public String author;
		public int commentcount;
		public String digest;
		public String url;
		public int votecount;
		public int isvote;
		public String targetId;
		public boolean isview;
		
		/**
		 * Only an isvote of exactly 1 counts as voted; 0, 2 or any other number reads as not
		 * voted.
		 */
		public boolean getVote(){
			return isvote==1;
		}
	}
	
	public static class Magazine {
		public String id;
		public String periods;
		public String name;

	}
}
