package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 *  * msgId -> REQ  * userId -> 用户ID  * data -> 数据，数组 type:DataStat.type，此字段用来标识 DataStat.data中的数据类型，     0即为 ActivityStat,实际是dataList与type为几时所对应的数据类型的关系来判断的     1为 TaskStat  * dataList ->list
 *
 */

public class REQ_USER_BEHAVIOR_COLLECTION extends Request {
    public String msgId = "USER_BEHAVIOR_COLLECTION";

    public String userId;

    public List<DataStat> data;


    /**
     * type says how to read dataList: 0 means ActivityStat entries, 1 means TaskStat entries, all
     * held as strings.
     */
    public static class DataStat {
        public int type;
        public List<String> dataList;
    }
}
