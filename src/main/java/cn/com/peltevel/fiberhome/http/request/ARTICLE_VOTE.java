/*
 * Votes on the article named by articleId, under the user id captured at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class ARTICLE_VOTE extends Request {

    public String msgId = "ARTICLE_VOTE";
    public String userId = MyApplication.getApplication().getUserId_2();

    public String articleId;
}
