/*
 * Query filtered by bbsType, which is 0 unless set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QRY_SPEAK_BY_USER extends Request {

    public String msgId = "QRY_SPEAK_BY_USER";
    public int bbsType;
}
