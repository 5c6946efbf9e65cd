/*
 * Models a reply with a fullname and a list of PartyMemberBean entries. PartyMemSearchResponse
 * reuses the same bean.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class PartyMemberInfoResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public String fullname;
        public List<PartyMemberBean> obj;
    }

    public static class PartyMemberBean {

        public String name;
        public String id;
        public String fullname;
        public String postname;
        public String partyid;
        public String userid;

        /**
         * Equal only when this bean's name and partyid are both non-null and match the other
         * bean's. A bean lacking either one is equal to no bean, not even itself. Example: the
         * same name with partyid "1" versus "2" gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj!=null){
                if(obj instanceof PartyMemberBean){
                    PartyMemberBean partyMemberBean = (PartyMemberBean) obj;
                    if(this.name!=null
                            &&
                            this.name.equals(partyMemberBean.name)
                            &&
                            this.partyid!=null&&this.partyid.equals(partyMemberBean.partyid)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
