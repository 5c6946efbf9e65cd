/*
 * Check-in record reply holding the user's name, avatar and a date. It also carries a list of
 * check-in days and a list of timed positions.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class SignAddressResponse extends BaseResponse {
    public ResultMap resultMap;

    public class ResultMap {
        public String name;
        public String txPic;
        public String date;
        public List<SignDate> signList;
        public List<SignAddress> list;
    }

    public class SignDate implements Serializable {
        public String signdate;
    }

    public class SignAddress implements Serializable {
        public String createdate;
        public String position;
    }
}
