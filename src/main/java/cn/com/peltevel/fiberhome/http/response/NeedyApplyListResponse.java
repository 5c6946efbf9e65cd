/*
 * Models a list of applications, each with an integer id, a type name, an integer check type and a
 * creation date string.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class NeedyApplyListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<ApplyListBean> applyList;
    }

    public static class ApplyListBean {
        public int id;
        public String typename;
        public int checktype;
        public String createdate;
    }
}
