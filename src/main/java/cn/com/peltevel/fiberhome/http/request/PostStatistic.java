/*
 * Statistics upload made of per-type counts and per-type lists of data strings. Unlike the other
 * requests, it does not extend Request.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class PostStatistic {

    /**
     * PostStatistic
     */
    public String msgId = "PostStatistic";
    public List<CntStat> cntStats;
    public List<DataStat> dataStats;

    public static class CntStat {
        public int type;
        public int count;

        /**
         * The cnt argument is stored in count.
         */
        public CntStat(int type, int cnt) {
            this.type = type;
            this.count = cnt;
        }
    }
    /**
     * DataStat has only the default constructor, so type and dataList are set directly.
     */
    public static class DataStat {
        public int type;
        public List<String> dataList;
    }
}
