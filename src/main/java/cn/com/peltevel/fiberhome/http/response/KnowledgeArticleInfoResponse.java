/*
 * Models a knowledge article detail reply. resultMap is typed ArticleDetail, which combines the
 * article, its photos as Response009.WebPhoto, and the caller's follow, admin, vote and author
 * flags.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class KnowledgeArticleInfoResponse extends BaseResponse {
    public ArticleDetail resultMap;
    public static class ArticleDetail {

    /**
     * 内容信息
     */
      public ArticleInfo articleInfo;
      /**
     * 图片信息集合
     */
        public List<Response009.WebPhoto> photoList;
        /**
         * 关注情况0:未关注,1:已关注
         */
        public int followId;
        /**
         * 是否是管理员
         */
        public boolean isAdmin;
        /**
         * 是否已评分
         */
        public boolean isVote;
        /**
         * 是否是作者
         */
        public boolean isAuthor;
    }
    /**
     * Reuses every field of AskDetailResponse.AskInfo, so an article parses with the same fields
     * as a question, plus the ones declared here.
     */
    public static class ArticleInfo extends AskDetailResponse.AskInfo {
        /**
         * 创建人头像
         */
        public String txpic;
        /**
         * 评论数
         */
        public int commentnum;
        /*创建人姓名*/
        public String createname;
        public String titleimg;
        }
}
