/*
 * Carries a question or article to publish, with msgId preset to ASK_QUESTION. The type field
 * takes the TYPE_PUBLISH_QUESTION or TYPE_PUBLISH_ARTICLE constant, alongside title, topic,
 * content, titleImg, bbsType and rewardPoint. Two lists of InviteResponse.HtmlBean hold invitees.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.http.response.InviteResponse;

import java.util.List;

public class RequestAskQuestion extends Request {
    public String msgId = "ASK_QUESTION";
    public static final int TYPE_PUBLISH_QUESTION = 1; //1为发问题
    public static final int TYPE_PUBLISH_ARTICLE = 2; //2为发文章

    public int type;
    public String title;
    public String topicId;
    public String content;
    public String titleImg;
    public int bbsType;
    public int rewardPoint;
    public List<InviteResponse.HtmlBean> inviterLists;
    public List<InviteResponse.HtmlBean> inviteUser;

}
