/*
 * Reply listing party application records. Its record type declares the same fields as the detail
 * reply's record, but it is a separate class, so the two cannot be used in place of each other.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class QryPartyApplyInfoResponse extends BaseResponse {

    public ResultMap resultMap;

    /**
     * Non-static inner class, so each instance belongs to an enclosing response.
     */
    public class ResultMap implements Serializable {
        public List<PartyApplyInfo> list;
    }

    public static class PartyApplyInfo implements Serializable {
        public String url;
        public String name; // 申请标题
        public int type; // 类型
        public String createdate;
        public int id;
        public String fullname;

    }
}
