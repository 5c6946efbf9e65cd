/*
 * Carries the id whose agreement status is checked, with msgId preset to CHECK_IS_CONFIRM.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 检查该用户是否同意过公约
 */
public class RequestCheckIsConfirm extends Request {
    public String msgId = "CHECK_IS_CONFIRM";
    public String id;

}
