/*
 * Feeds a server comment response into one of two comment layouts chosen at construction,
 * splitting the comments into a featured list and a normal list that share a display cap of four.
 * The class also resizes comment text and opens comment images in a photo viewer. The news id,
 * target type and nickname flag are static, so the latest constructor call or non-empty response
 * overwrites them for every instance.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.moudle.activity.detail.CommentLayoutNew;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentLayout;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;

import java.util.ArrayList;
import java.util.List;

public class DetailsComment implements DetailsViewInterface {

	private View view;

	public static String newsId;
	public static String targetType;
	private BaseActivity activity;
	/**
	 * At most one of these two is non-null, picked by the view's runtime type in the constructor;
	 * if the view is neither type, setCommentList changes nothing on screen.
	 */
	private CommentLayout commentLayout;
	private CommentLayoutNew commentLayout_new; 
	private List<Comment> listWonderfull;
	/**
	 * Views resized by setCommentTextSize; each one must contain comment_name and comment_content
	 * text views.
	 */
	private List<View> commentViewList = new ArrayList<View>();
	private List<Comment> listNormal;
	public static boolean isNick;

	public DetailsComment(View view, BaseActivity activity, String newsInfoId,
			String zixunString) {
		listWonderfull = new ArrayList<Comment>();
		listNormal = new ArrayList<Comment>();
		this.view = view;
		this.activity = activity;
		// The static id and type are stored only when the view matches one of the two known
		// layouts.
		if(view instanceof CommentLayout){
			commentLayout = (CommentLayout) view;
			newsId = newsInfoId;
			targetType = zixunString;
		}else if(view instanceof CommentLayoutNew){
			commentLayout_new = (CommentLayoutNew) view;
			newsId = newsInfoId;
			targetType = zixunString;
		}
	}

	public void setCommentNum(int num) {
	}

	public void setCommentList(Response040 response, String targetType,
			String newsInfoId) {
		// Both lists are cleared first, so repeated calls replace the shown comments instead of
		// appending to them.
		listWonderfull.clear();
		listNormal.clear();
		if (commentLayout != null) {
			// With a zero count the just-cleared empty lists are passed, and the static fields
			// keep their earlier values.
			if(response.resultMap.count == 0){ //暂无评论
				commentLayout.setWonderfulComment(listWonderfull);
				commentLayout.setNormalComment(listNormal,response.resultMap.count);
			}else{
				List<Comment> listData = response.resultMap.objList;
				// The featured list must be filled before getNormalList runs, because its size is
				// subtracted from the normal quota.
				listWonderfull.addAll(getWonderfullList(listData));
				listNormal.addAll(getNormalList(listData));
				commentLayout.setWonderfulComment(listWonderfull);
				commentLayout.setNormalComment(listNormal, response.resultMap.count);
				this.newsId = newsInfoId;
				this.isNick = response.resultMap.isNick;
				this.targetType = targetType;
			}
		} else if (commentLayout_new != null) {
			// This layout has no featured section, so listWonderfull stays empty and the normal
			// quota is the full min(list size, 4).
			if(response.resultMap.count == 0){ //暂无评论
				commentLayout_new.setNormalComment(listNormal,response.resultMap.count);
			}else{
				List<Comment> listData = response.resultMap.objList;
				listNormal.addAll(getNormalList(listData));
				commentLayout_new.setNormalComment(listNormal, response.resultMap.count);
				this.newsId = newsInfoId;
				this.isNick = response.resultMap.isNick;
				this.targetType = targetType;
			}
			
		}
	}

	public void setCommentTextSize(int textSizeType) {
		if(commentViewList.size()>0){
			// Unknown size types keep these defaults, the same values as types 0 and 1; for
			// example, type 3 sets content to 21 and name to 16 in the scaled-pixel units that
			// setTextSize uses by default.
			int contentTextSize = 16;
			int nameTextSize = 14;
			switch (textSizeType) {
			case 0: // 特小号字体
				contentTextSize = 16;
				nameTextSize = 14;
				break;
			case 1: // 小号字体
				contentTextSize = 16;
				nameTextSize = 14;
				break;
			case 2: // 中号字体
				contentTextSize = 19;
				nameTextSize = 16;
				break;
			case 3: // 大号字体
				contentTextSize = 21;
				nameTextSize = 16;
				break;
			case 4: // 超大号字体
				contentTextSize = 24;
				nameTextSize = 16;
				break;
			case 5: // 特大号字体
				contentTextSize = 30;
				nameTextSize = 18;
				break;
			}
			for(int i=0;i<commentViewList.size();i++){
				View v = commentViewList.get(i);
				TextView commentNameTv = (TextView) v.findViewById(R.id.comment_name);
				TextView commentContentTv = (TextView) v.findViewById(R.id.comment_content);
				commentNameTv.setTextSize(nameTextSize);
				commentContentTv.setTextSize(contentTextSize);
			}
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setVisibility(int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	public void getLocationAtScreen(int[] pos) {
		if (view != null) {
			view.getLocationOnScreen(pos);
		}
	}

	/**
	 * Collects, in list order, at most the first three comments whose commentType is 1; a null
	 * list gives an empty result.
	 */
	private List<Comment> getWonderfullList(List<Comment> listData) {
		List<Comment> list = new ArrayList<Comment>();
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).commentType == 1) {
					list.add(listData.get(i));

					if (list.size() == 3) {
						break;
					}
				}
			}
		}

		return list;
	}

	/**
	 * Collects commentType 0 comments until their count equals min(list size, 4) minus the
	 * featured count, checked after each scanned element. Example: 10 comments with 3 featured
	 * give a quota of 4 - 3 = 1, so the first type-0 comment ends the loop.
	 */
	private List<Comment> getNormalList(List<Comment> listData) {
		int showCount = 4;
		List<Comment> list = new ArrayList<Comment>();
		if (listData != null) {
			showCount = listData.size() > 4 ? 4 : listData.size();
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).commentType == 0) {
					list.add(listData.get(i));
				}
				if (list.size() == showCount - listWonderfull.size()) {
					break;
				}
			}
		}
		return list;
	}
	
	/**
	 * Opens PhotoActivity222 at the tapped index with the comment's image urls.
	 */
	public static class CommentImageOnClickListener implements View.OnClickListener{

		private Activity activity;
		private int position;
		private ArrayList<String> urlList;

		public CommentImageOnClickListener(Activity activity, int position,ArrayList<String> urlList){
			this.activity  = activity;
			this.position = position;
			this.urlList = urlList;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PhotoActivity222.class);
			intent.putExtra("position", position);
			ArrayList<String> mUrlList = new ArrayList<String>();
			String url;
			for (String s : urlList) {
				// String.replace drops every occurrence of icon/ from each url, and the results go
				// into a new list, so urlList is left as it was.
				url = s.replace("icon/", "");
				mUrlList.add(url);
			}
			intent.putStringArrayListExtra("urls", mUrlList);
			String isCommentAtlas = "isCommentAtlas";
			// The extra's value is the same string as its key.
			intent.putExtra("isCommentAtlas", isCommentAtlas); 
			activity.startActivity(intent);
		}
		
	}
}
