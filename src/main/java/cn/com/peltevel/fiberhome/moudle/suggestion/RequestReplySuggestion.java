/*
 * Request body replying to a suggestion, carrying the user id, advice id and reply text.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.request.Request;

public class RequestReplySuggestion extends Request {
    public String userId;
    public String adviceId;
    public String content;
    private String msgId="REPLY_ADVICE";
}
