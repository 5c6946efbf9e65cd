package cn.com.peltevel.fiberhome.http.request;

/**
 * Request whose msgId is fixed to APP072 in the constructor and cannot be reassigned.
 */
public class Request072 extends Request {
	public final String msgId;
    public String userId;
    public String department;

    public Request072() {
        msgId = "APP072";
    }
}
