package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 群组把他踢出群组 or 移动端退出群组
 */

public class Request079 extends Request {
    public String msgId = "APP079"; //同一URL接口， msgId： 小写/大写， 打xml时最好只保留一个
    /**
     * Group id kept as a string, while Request073 uses a long groupId.
     */
    public String id; //群组id
    public List<String> ids; //用户id集合
    public int limit;
    //0 表示退出群组；有登录用户id表示提出群主
}
