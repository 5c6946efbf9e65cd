/*
 * Takes a list of user ids, which is null until the caller sets it.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

// 根据用户Id列表获取用户信息
public class GET_USERINFO_HUANXIN extends Request {

    public String msgId = "GET_USERINFO_HUANXIN";
    public List<String> userIds;
}
