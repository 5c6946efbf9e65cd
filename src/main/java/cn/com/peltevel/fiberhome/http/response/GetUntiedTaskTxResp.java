/*
 * Models a reply whose resultMap.obj is a list of name and integer id pairs, in the shape of the
 * sample JSON kept on the fields below.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class GetUntiedTaskTxResp extends BaseResponse {

    /**
     * resultMap : {"obj":[{"name":"信息平台管理员","id":2},{"name":"系统管理员","id":3}]}
     */

    public ResultMapBean resultMap;

    public static class ResultMapBean {
        /**
         * obj : [{"name":"信息平台管理员","id":2},{"name":"系统管理员","id":3}]
         */

        public List<ObjBean> obj;

        public static class ObjBean {
            /**
             * name : 信息平台管理员
             * id : 2
             */

            public String name;
            public int id;
        }
    }
}
