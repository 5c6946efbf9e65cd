/*
 * Shuttle list request whose only field is a final msgId set to SHUTTLE_LIST_HUANXIN.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 班车列表接口
 * msgId:SHUTTLE_LIST_HUANXIN
 */

public class Request084 extends Request {

    public final String msgId;

    public Request084(){
        msgId = "SHUTTLE_LIST_HUANXIN";
    }
}
