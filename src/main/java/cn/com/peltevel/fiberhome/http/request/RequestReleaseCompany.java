/*
 * Release request for one company, with the acting userId and a boolean flag.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestReleaseCompany extends Request{
    public String msgId = "RELEASE_COMPANY";

    public int companyId;
    public String userId;
    public boolean isFiberhome;
}
