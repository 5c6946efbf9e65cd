/*
 * Carries the same name, dept, tel, email, userId and txPic fields as the APP301 class. The
 * constructor fixes the final msgId to APP303.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request303 extends Request {
    public final String msgId;
    public String name;
    public String dept;
    public String tel;
    public String email;
    public String userId;
    public String txPic;

    public Request303() {
        msgId = "APP303";
    }

}
