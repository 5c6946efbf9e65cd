/*
 * Has no field besides its fixed msgId, so no user or paging data is carried.
 */
package cn.com.peltevel.fiberhome.http.request;

// 获取首页的所有题库列表
public class GET_ALL_TOPIC extends Request {
    public String msgId = "GET_ALL_TOPIC";
}
