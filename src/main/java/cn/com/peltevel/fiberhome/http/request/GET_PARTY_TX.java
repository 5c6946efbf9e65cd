/*
 * The only constructor takes the id, so every instance is built with one.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取腾讯云信息
 */
public class GET_PARTY_TX extends Request {
    public String msgId = "GET_PARTY_TX";
    public String id;

    public GET_PARTY_TX(String id) {
        this.id=id;
    }
}
