/*
 * Searches for users by keyWord, which is null until set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QRY_INVITE_USER  extends Request{

    public String msgId   = "QRY_INVITE_USER";
    public String keyWord;
}
