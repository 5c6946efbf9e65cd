/*
 * Add-group request with a creator id and an email array; msgId is fixed to APP076.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 添加群组
 */

public class Request076 extends Request {
    public final String msgId;
    public String createId;
    /**@see Request076New**/
    public String[] emails;

    public Request076() {
        msgId = "APP076";
    }

}
