/*
 * Union lookup by name under message id UNIONQUERY.
 */
package cn.com.peltevel.fiberhome.http.request;

public class UNION_QUERY extends Request {
    public String msgId = "UNIONQUERY";

    public String name;
}
