package cn.com.peltevel.fiberhome.http.request;

public class RequestGetAllTopic extends Request {
    public String msgId = "GET_ALL_TOPIC";
    /**
     * topicId is a String, while bbsType and menuId are ints.
     */
    public String topicId;
    public int bbsType;//0公众 1企业 用于跟其他版块公用
    public int menuId; //1.互联网+ 2.通信 订此分类,3.电商云网建设, 4电商云网管理 5电商云网运营 6电商安全 7 客户与市场拓展,8.网络与技术,9.管理体系和财务,10.内容和数据
}
