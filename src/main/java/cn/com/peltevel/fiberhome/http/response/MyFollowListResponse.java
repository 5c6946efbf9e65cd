/*
 * Models the list of topics the user follows. Each Follow keeps its id, counts, follow id, module
 * type and date as strings, not numbers.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class MyFollowListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Follow> list;
    }

    public static class Follow implements Serializable {
        public String id;
        /**
         * 话题名称
         */
        public String name;
        /**
         * 话题图标
         */
        public String icon;
        /**
         * 问题数量
         */
        public String answernum;
        /**
         * 文章数量
         */
        public String readnum;
        /**
         * 关注数量
         */
        public String follownum;
        /**
         * 关注的标签id
         */
        public String followid;
        /**
         * 话题简介
         */
        public String remark;
        /**
         * 主题模块类型 1：物联网 2：智慧党建
         */
        public String type;
        /**
         * 创建时间
         */
        public String createdate;
        /**
         * 头像
         */
        public String txpic;
        /**
         * Starts as true for each new Follow, and nothing in this class changes it. Any code that
         * shows a toggle must update it itself.
         */
        public boolean isfollow=true;
    }
}
