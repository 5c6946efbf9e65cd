/*
 * Carries userId, a list of string ids, a matching-purpose list of Chat objects and a
 * workbenchflag int. msgId is preset to BATCH_STORE_HUANXIN.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.util.List;

/**
 * 批量收藏接口
 */
public class RequestFavoriteBatchAdd extends Request {
    public String msgId = "BATCH_STORE_HUANXIN";
    public String userId;
    public List<String> ids;
    public List<Chat> chats;
    public int workbenchflag;

}
