package cn.com.peltevel.fiberhome.http.request;

/**	
 * 修改用户信息请求实体
 */

public class Request025 extends Request {
    public String msgId;

    public String userId;
    public String name;
    public String sex;
    public String birth;


    //修改接口  只传入待修改的参数
    public String intro;  //修改简介
    public String nick;     //修改昵称
    public String password; //修改密码
    public String id;       //记得 需要在sharedPrefernce 保存
    /**
     * Primitive flags always have a value, so false goes out even when only other fields change.
     */
    public boolean isNick; //判断是否是修改昵称操作
    public boolean isTop; //判断是否是置顶操作

}
