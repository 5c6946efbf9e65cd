/*
 * Models a flat list of magazine issues. This Magazine is a separate type from
 * HistoryMagazineResponse.Magazine and adds a digest, name, column, department and integer counts.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class MagazineListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Magazine> magazineList;
    }

    public static class Magazine {
        public String id;
        public String periods;//期刊期数
        public String coverimage;//期刊封面
        public String digest;//简介
        public String name;
        public String columnid;
        public String department;//二级目录名称
        public int commentcount;//评论数
        /**
         * An integer flag, not a boolean.
         */
        public int isnew;//是否是最新
        public int viewcount;//浏览数
        public int votecount;//点赞数
    }
}
