/*
 * Uploads the user's signature photo as the single signPic string.
 */
package cn.com.peltevel.fiberhome.http.request;

public class SET_SIGN_PIC extends Request {
    public String msgId = "SET_SIGN_PIC";

    public String signPic;//签名照片 base64
}
