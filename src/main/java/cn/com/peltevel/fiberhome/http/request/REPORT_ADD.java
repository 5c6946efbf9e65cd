/*
 * Request body for filing a report on a chat, carrying the reported Chat, where it came from and
 * the report kind, plus free-text describe, targetId and reason fields.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

/**
 *  * msgId -> REQ  * userId -> 用户ID  * chat -> Object 聊天内容 * source -> 举报来源，2表示来自微信公司，1是公共微信  * type -> 举报类型，3表示举报知识问题或文章，4表示举报问题回复*
 */
public class REPORT_ADD extends Request {

    public String msgId = "REPORT_HUANXIN";

    /**
     * Read from MyApplication when each instance is built, so the request keeps the user id
     * current at construction and does not follow later changes.
     */
    public String userId = MyApplication.getApplication().getUserId_2();

    public Chat chat;

    /**
     * Expected to hold SOURCE_COMMON or SOURCE_COMPANY; if left unset it stays 0, which matches
     * neither constant.
     */
    public int source;

    public int type;

    public static final int SOURCE_COMMON = 1;

    public static final int SOURCE_COMPANY = 2;

    public static final int TYPE_KNOWLEDGE_QUESION_OR_ARTICLE = 3;

    public static final int TYPE_KNOWLEDGE_ANSWER = 4;

    public String describe;
    public String targetId;
    public String reason;



}
