/*
 * Reminder-count request with a last code, two last-click dates and a device type that defaults to
 * 0 if unset.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 获取提醒数量  
 */
public class Request071 extends Request {
    public String msgId;
    public String userId;
    public String lastCode;
    public String comLastClickDate;
    public String sysLastClickDate;
    public int deviceType;  //增加PAD标记为2
}
