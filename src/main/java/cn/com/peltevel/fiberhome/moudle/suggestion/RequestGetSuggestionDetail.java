/*
 * Request body asking for one suggestion's detail by advice id and user id.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import cn.com.peltevel.fiberhome.http.request.Request;

public class RequestGetSuggestionDetail extends Request {
    private String msgId="GET_ADVICE_DETAIL";
    public String adviceId;
    public String userId;

}
