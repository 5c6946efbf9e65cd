/*
 * Describes one news or column item in a list. It holds both the server fields and list-layout
 * fields such as layout, position and count. Several values appear in two spellings: createDate
 * and createdate, isAtlas and isatlas, voteCount and votecount, isComment and iscomment, isLive
 * and islive. The accessors touch only the lowercase createdate. Equality and hashing use id
 * alone, so lists and sets treat two items with the same id as one.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * Class:NewInfo K004
 * <p>
 * Description: 新闻资讯 功能描述： 用于资讯列表或专栏内容列表和个人中心发布内容列表的获取
 *
 */
public class NewInfo implements Serializable {
    /**
     * 每个item的布局样式0单图，1三图，2图文混排
     */
    public int layout;

    /**
     * Returns the lowercase createdate, not createDate.
     */
    public String getCreatedate() {
        return createdate;
    }

    /**
     * Writes only createdate; createDate is left unchanged.
     */
    public void setCreatedate(String crearedate) {
        this.createdate = crearedate;
    }

    /**
     * 每个item的所在标签
     */
    public String categoryId;
    /**
     * 更多加载的位置
     */
    public int position;
    /**
     * 动态的id（除去专栏）
     */
    public String id;
    /**
     * 动态显示的标题
     */
    public String title;
    /**
     * 单图，三图或者图文列表
     */
    public List<String> titleImage;
    /**
     * 标题图片
     */
    public String titleimage;
    /**
     * 点赞数
     */
    public int voteCount;
    /**
     * 浏览数
     */
    public int pviews;
    /**
     * 摘要 （若是为空则用普通的图文item）
     */
    public String digest;
    /**
     * 发布时间
     */
    public String createDate;

    /**
     * The lowercase twin of createDate, and the only one that the getter and setter above read or
     * write.
     */
    public String createdate;

    /**
     * 是否已浏览 ，false 为未读（原有背景），true为已读（背景变为白色）
     */
    public boolean isView;
    /**
     * 同动态类型一致  0学习1加入2教学3宣传 | 专栏则对应专栏类别
     *
     */
    public int type;
    /**
     * 标识左右两边与图片数量的字段，0、 单图；1、三图；2、图文列表；3、 文图列表（左文右图）
     */
    public int imageType;

    /**
     * 每组item的类型或者标签名称
     */
    public String categoryName;


    public boolean isPulish;

    /**
     * 是否是组图（专栏暂无此字段）
     */
    public boolean isAtlas;
    /**
     * 多图数组专栏不支持
     */
    public List<String> attachList;
    /**
     * 是否可发评论
     */
    public boolean isComment;

    /**
     * 新闻来源
     */
    public String source;
    /**
     * 内容字段
     */
    public String content;
    /**
     * 专栏或者宣传有点赞的功能标志字段
     */
    public String votecount;
    /**
     * 是否可发评论
     */
    public boolean iscomment;

    /**
     * 专栏标识
     */
    public boolean isatlas;

    /**
     * An int, separate from the string categoryId.
     */
    public int categoryID;
    public int commentNum;
    public int commentCount;
    public boolean isinnershare;

    /**
     * 分享标识
     */
    public boolean isshare;

    /**
     * 需要参加的标识
     */

    public int isRequired;

    //视频动态的时间长度
    public String timeLong;

    public String address;
    public String endTime;
    public String updateTime;
    public boolean isLive;
    public boolean islive;
    public boolean isVote;
    public boolean isnick;
    public int objectType;
    public String orgid;
    public String orgtype;
    public int participant;
    public int studytime;
    public String videoUrl;
    public long videoSize;
    public long videoTime;

  /**
   * An explicit no-argument constructor. Java provides no default constructor once the
   * five-argument one is declared.
   */
  public NewInfo(){}

   /**
    * Builds an item from list-layout values only. id stays null, so the item is equal only to
    * itself.
    */
   public NewInfo(String title, int layout, int type, int position, int count) {
		this.title = title;
		this.layout = layout;
		this.type = type;
		this.position = position;
		this.count = count;
	}

/**
 * Holds one atlas image with its news id, description and URL. It is Serializable, like NewInfo.
 */
public static class Attach implements Serializable{
	/**
     * 新闻图片id
     */
    public String newsId;
    /**
     * 描述
     */
    public String description;
    /**
     * 组图URL
     */
    public String url;

   public Attach(String newsId, String description, String url) {
	this.newsId = newsId;
	this.description = description;
	this.url = url;
}
   /**
    * Leaves all three fields null.
    */
   public Attach(){}

/**
 * Prints all three fields, for logging.
 */
@Override
public String toString() {
	return "Attach [newsId=" + newsId + ", description=" + description
			+ ", url=" + url + "]";
}
	
}
    /**
     * The same reference is equal. Another NewInfo is equal only when this id is non-null and
     * matches its id; for example, two items both with id "5" are equal, and two with null ids are
     * not. Any other type falls through to Object.equals, which gives false here because the
     * same-reference case was handled first.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof NewInfo) {
            NewInfo newInfo = (NewInfo) obj;
            return id != null && id.equals(newInfo.id);

        }

        return super.equals(obj);
    }

    /**
     * Consistent with equals: returns the hash of id, or 0 when it is null.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Prints a fixed subset of fields. createdate, position, count, categoryName and most of the
     * later flags are left out.
     */
    @Override
    public String toString() {
        return "NewInfo [layout=" + layout + ", categoryId=" + categoryId
                + ", id=" + id + ", title=" + title + ", titleImage="
                + titleImage + ", titleimage=" + titleimage + ", voteCount="
                + voteCount + ", pviews=" + pviews + ", digest=" + digest
                + ", createDate=" + createDate + ", isView=" + isView
                + ", type=" + type + ", isAtlas=" + isAtlas + ", attachList="
                + attachList + ", isshare=" + isshare + ", source=" + source
                + ", content=" + content + ", votecount=" + votecount
                + ", iscomment=" + iscomment + "]";
    }


    /*
    新增字段加载更多时传 0  刷新传 1
     */
    public int count;
}
