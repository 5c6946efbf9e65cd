/*
 * Carries an array of ids, with msgId preset to APP195 and relation preset to 家人.
 */
package cn.com.peltevel.fiberhome.http.request;

public class Request195 extends Request {
    public String msgId="APP195";
	public String [] ids;
    public String relation="家人";
}
