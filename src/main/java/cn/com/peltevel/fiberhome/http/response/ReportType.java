/*
 * Reply listing the reasons a user can pick when reporting. Each reason carries an id, a name, a
 * status and a display order in showindex.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class ReportType extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public List<ReportTypeBean> reasonList;
    }

    public static class ReportTypeBean implements Serializable {
        public int id;
        public String name;
        public int status;
        public int showindex;
    }
}
