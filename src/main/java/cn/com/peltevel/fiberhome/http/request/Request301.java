/*
 * Carries the applicant's name, dept, tel, email, userId and txPic. msgId is final and is set to
 * APP301 by the constructor.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 专家注册申请
 */
public class Request301 extends Request {
    public final String msgId;
    public String name;
    public String dept;
    public String tel;
    public String email;
    public String userId;
    public String txPic;

    /**
     * The final msgId can only be assigned here, so no instance can hold another value.
     */
    public Request301() {
        msgId = "APP301";
    }

}
