/*
 * Models a list of invitable users, plus a separate id-and-name HtmlBean. Both types override
 * equals to compare by identifier, so collection calls such as contains or remove match beans that
 * share an id.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class InviteResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {

        public List<ListBean> list;

        public static class ListBean implements Serializable{

            public String userid;
            public String name;
            public String txpic;
            public String dept;

            /**
             * Two ListBeans are equal when their userid strings match, and two null userids also
             * count as equal. A null argument or any other type gives false.
             */
            @Override
            public boolean equals(Object obj) {
                if(obj!=null){
                    if(obj instanceof ListBean){
                        ListBean listBean = (ListBean) obj;
                        if(listBean.userid==null ? this.userid==null : listBean.userid.equals(this.userid)){
                            return true;
                        }else{
                            return false;
                        }
                    }else{
                        return false ;
                    }
                }
                return false;
            }

            /**
             * Hashes userid, or returns 0 when it is null, so that beans equal by userid hash
             * alike, as hash-based sets and maps require.
             */
            @Override
            public int hashCode() {
                return userid == null ? 0 : userid.hashCode();
            }
        }
    }
    public static class HtmlBean implements Serializable {
        public HtmlBean(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String name;
        public String id;

        /**
         * Equal when the ids match. The argument's id must be non-null, or the call throws
         * NullPointerException; a null id on this bean just gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj!=null){
                if(obj instanceof HtmlBean){
                    HtmlBean htmlBean = (HtmlBean) obj;
                    if(htmlBean.id.equals(this.id)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
