/*
 * Carries userId, a String type, pagesize, page index and a title filter, with msgId preset to
 * FAVORITES_LIST. type is a String, so it can be left null.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 收藏列表
 */
public class RequestFavoriteList extends Request {
    public String msgId = "FAVORITES_LIST";
    public String userId;
    public String type; //0代表问题 2代表文章 不传为所有
    public int pagesize;
    public int index;
    public String title; //查询过滤的标题

}
