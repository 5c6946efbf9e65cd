/*
 * Agreement reply that carries the agreement text at resultMap.objList.content.
 */
package cn.com.peltevel.fiberhome.http.response;

// 系统协议
public class ServiceAgreementResponse extends BaseResponse {
    public ResultMap resultMap;

    public class ResultMap {
        public ServiceContent objList;
    }

    public class ServiceContent {
        public String content;
    }
}
