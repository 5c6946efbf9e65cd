/*
 * Carries userId and one favorite id, with msgId preset to FAVORITES_DELETE.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 删除收藏
 */
public class RequestFavoriteDelete extends Request {
    public String msgId = "FAVORITES_DELETE";
    public String userId;
    public String id;

}
