/*
 * Request subclass with a single id field and no msgId of its own.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestCAHT002 extends Request {
    public String id;
}
