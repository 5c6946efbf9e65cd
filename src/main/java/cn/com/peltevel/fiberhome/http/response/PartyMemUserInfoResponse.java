/*
 * Models one party member's profile, held in resultMap.obj: identity, organisation, join date,
 * points, payment and leader flags, state, and the list of posts held. The member and its posts
 * are Serializable.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 查看党员
 */
public class PartyMemUserInfoResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public MemberUserInfo obj;
    }

    public static class MemberUserInfo implements Serializable {

        public boolean applyrecord;
        public String fullname;
        public String id;
        public boolean ispay;
        public String joindate;
        public boolean leader;
        public String orgname;
        public String partyid;
        public int partypoint;
        public List<Post> postlist;
        public String postname;
        public int state;
    }

    /**
     * A fullname and postname pair, the same pair that MemberUserInfo also carries at its top
     * level.
     */
    public static class Post implements Serializable {
        public String fullname;
        public String postname;
    }
}
