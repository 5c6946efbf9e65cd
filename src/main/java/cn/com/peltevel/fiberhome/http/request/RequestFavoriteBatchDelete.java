/*
 * Carries userId and the list of favorite ids to delete, with msgId preset to
 * FAVORITES_BATCH_DELETE.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 批量删除收藏
 */
public class RequestFavoriteBatchDelete extends Request {
    public String msgId = "FAVORITES_BATCH_DELETE";
    public String userId;
    public List<String> ids;

}
