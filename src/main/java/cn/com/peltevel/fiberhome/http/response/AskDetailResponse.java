/*
 * Question detail response: the result map bundles the asker, the question itself, the viewer's
 * relation to it, inline images, the answers and the current server time.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class AskDetailResponse extends BaseResponse {

    public AskDetail resultMap;

    public static class AskDetail {
	public boolean isAdmin;

	public String currentDate;// 服务器当前时间
	public AskUser askUser;// 用户信息
	public AskInfo askInfo;// 提问信息

	public boolean isAskUser;// 是否自己提问
	public boolean isShow;// 是否已关注该提问
	/**
	 * photoList and contentImage are separate lists, one of WebPhoto and one of the local Image
	 * type.
	 */
	public List<Response009.WebPhoto> photoList;// 模拟图片数据给表情（文字内）
	public List<Image> contentImage;

	public List<AnswerInfo> answerList;// 回答信息

	public int followId;
    }

    public static class AskUser {
	public String id;// 用户ID
	public String name;// 昵称
	public String txpic;// 头像
    }

    public static class AskInfo {
	/**
	 * Question ids are longs, while AskUser.id is a string.
	 */
	public long id;// 提问ID
	public long createid;
	public long topicid;
	public boolean lock;
	public String title;// 提问标题
	public String content;// 提问内容
	public int rewardpoint;// 悬赏积分

	public int agreenum;// 赞同数
	public int follownum;// 关注数
	public int answernum;// 回答数

	public String digest;
	public String createdate;// 提问时间
	public String topicname;
	public int state;
    }

    public static class AnswerInfo {
	public long id;// 回答ID 点击时用
	public String createDate;// 回答日期
	public long userId;
	public String userpic;// 头像
	public boolean isNick;
	public String name;// 回答人
	public long readNum;
	public boolean best;
	public int agreeNum;
	public int commentNum;
	public String content;
	public List<String> imageUrl;

	/**
	 * Two AnswerInfo objects are equal exactly when their ids match, whatever their other fields
	 * hold, so List.contains or remove finds an answer by id alone; a null or non-AnswerInfo
	 * argument gives false.
	 */
	@Override
	public boolean equals(Object o) {
	    if (o == this) {
		return true;
	    }
	    if (o == null || !(o instanceof AnswerInfo)) {
		return false;
	    }
	    AnswerInfo info = (AnswerInfo) o;
	    return info.id == this.id;
	}
    }

    /**
     * Image type is an int here, while ImageInfo in the knowledge list keeps its type as a string.
     */
    public static class Image {
	public String url;
	public String thumbnail;
	public int type;
	public int width;
	public int height;
    }
}
