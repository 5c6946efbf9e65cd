/*
 * Reuses PartyMemberInfoResponse.PartyMemberBean for its results and, unlike the other replies
 * here, extends no base class.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class PartyMemSearchResponse {
    public ResultMap resultMap;
    public static class ResultMap {
        public List<PartyMemberInfoResponse.PartyMemberBean> obj;
    }
}
