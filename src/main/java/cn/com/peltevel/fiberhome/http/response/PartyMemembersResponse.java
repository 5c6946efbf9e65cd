/*
 * Models a list of people. Each Memember is Serializable and holds a user id, name, avatar, mobile
 * number and an integer isPay flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class PartyMemembersResponse extends BaseResponse {
    public ResultMap resultMap;


    public static class ResultMap {
        public List<Memember> personList;
    }


    public static class Memember implements Serializable {

        public String userId;
        public String name;
        public String txPic;
        public String mobile;
        public int isPay;
    }
}
