/*
 * userId, department and companyType all start null, and none of them is filled from the
 * application here.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_MAGAZINE_LIST extends Request
{
    public String msgId = "GET_MAGAZINE_LIST";

    public String userId, department, companyType;
}
