/*
 * Plain holder for id, uuid, username and password; it does not extend Request.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestCAHT000 {
    public String id;
    public String uuid;
    public String username;
    public String password;
}
