/*
 * Carries an articleId; the final msgId is set to ARTICLE_INFO by the constructor.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 文章详情
 */
public class RequestArticleDetail extends Request {
    public final String msgId;
    public String articleId;

    public RequestArticleDetail() {
        msgId = "ARTICLE_INFO";
    }

}
