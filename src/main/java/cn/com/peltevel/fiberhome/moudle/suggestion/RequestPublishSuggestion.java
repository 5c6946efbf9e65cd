/*
 * Request body that submits a new suggestion with text, image URLs and an advice type. `msgId` and
 * `type` are fixed.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.request.Request;

import java.util.List;

public class RequestPublishSuggestion extends Request {
    private String msgId="SEND_ADVICE";
    public String userId;
    private int type=1;
    public String content;
    public List<String> imageUrl;
    public int adviceType;
}
