/*
 * Plain holder for id, uuid and a login flag; it does not extend Request.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestCAHT001 {
    public String id;
    public String uuid;
    public boolean login;
}
