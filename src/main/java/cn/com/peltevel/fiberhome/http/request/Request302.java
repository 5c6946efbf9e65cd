/*
 * Carries tel, email and userName for the check. The final msgId is set to APP302 by the
 * constructor, so it cannot change later.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 检查 是否已注册申请专家
 */
public class Request302 extends Request {
    public final String msgId;
    public String tel;
    public String email;
    public String userName;

    public Request302() {
        msgId = "APP302";
    }

}
