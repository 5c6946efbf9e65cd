/*
 * Lower-level organisation statistics. Each BasePartyStat gives an organisation's short and full
 * names, its member count, and its member and organisation rates as strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

//任务统计
public class TaskStatTxResponse extends BaseResponse {
    public ResultMap resultMap;

    public class ResultMap {
        public List<BasePartyStat> downPartyList;        //下级机构

    }

    public static class BasePartyStat implements Serializable {
        public int id;
        /**
         * An integer flag here, while the directory tree types use a boolean haschild.
         */
        public int hasChild;
        public String memPercentage;
        public String partyPercentage;
        public String name;
        public String fullName;
        public int partyMemNum;
    }
}
