/*
 * Posts a reply to a question or share, with text content, uploaded picture descriptors and a
 * reward point count.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionDescriptionActivity;

import java.util.List;

/**
 *  问题回复
 */

public class RequestReplyAnswer extends Request {
    public String msgId = "REPLY_ANSWER";

    public String topicId;
    public String questionId;
    public String content;
    /**
     * The element type comes from the question screen, so this request depends on that activity
     * class.
     */
    public List<QuestionDescriptionActivity.UploadPictureBean> attachList;

    public int rewardPoint;//悬赏分
    public int bbsType;//0 问题 1 是分享详细
}
