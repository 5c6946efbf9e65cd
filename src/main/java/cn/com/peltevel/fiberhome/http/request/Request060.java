/*
 * Comment report request preset to APP060, with numeric comment and report ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 举报评论,msg = 66为举报话题
 *
 */

public class Request060 extends Request {
    public String msgId = "APP060";
    public int commentId;
    public int reportId;

}
