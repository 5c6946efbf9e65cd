/*
 * Asks for one article's details. userId is read from the application once, at construction, so
 * the caller sets only articleId and isShow.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 获取文章详情
 */

public class ARTICLE_DETAIL extends Request {
    public String msgId = "ARTICLE_DETAIL";
    public String userId = MyApplication.getApplication().getUserId_2();

    /**
     * 文章id
     */
    public String articleId;

    /**
     * true 前端展示依赖这个字段 但是我们不展示 所以传false就好
     */
    public boolean isShow;

}
