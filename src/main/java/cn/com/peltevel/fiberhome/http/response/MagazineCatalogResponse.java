/*
 * Models a magazine table of contents. Each catalogList element maps a string key to the Catalog
 * entries of that group.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;
import java.util.Map;

public class MagazineCatalogResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Map<String, List<Catalog>>> catalogList;
    }

    /**
     * The counts have mixed types: only viewcount is an int, while commentcount and votecount are
     * strings.
     */
    public static class Catalog {
        public String id;
        public String sequence;
        public String title;
        public String digest;//摘要
        public String titleimage;//题图
        public String commentcount;//评论数
        public int viewcount;//浏览数
        public String votecount;//点赞数
    }
}
