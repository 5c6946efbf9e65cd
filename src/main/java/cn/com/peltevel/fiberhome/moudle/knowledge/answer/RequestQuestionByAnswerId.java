/*
 * Request body that names the QRY_INFO_BY_ANSWER message and carries the answerId.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import cn.com.peltevel.fiberhome.http.request.Request;

public class RequestQuestionByAnswerId extends Request {
    public String msgId = "QRY_INFO_BY_ANSWER";
    public String answerId;
}
