/*
 * Lists relative endpoint paths with no host, matching the paths that Servers appends to
 * SERVER_HOST, so a caller must prefix a host before making a request. All fields are compile-time
 * constants.
 */
package cn.com.peltevel.fiberhome.http;

/**
 * 接口常量
 *
 */

public class YQConstants {

    public static final String PATH_USER = "/app/user/service.do";
    public static final String PATH_NEWS = "/app/news/service.do";
    public static final String PATH_NEWSACTIVITY = "/app/newsActivity/service.do";
    /**
     * Aliases PATH_NEWSACTIVITY, so this name resolves to "/app/newsActivity/service.do", which
     * differs from the group URL that Servers builds.
     */
    public static final String PATH_GROUP = PATH_NEWSACTIVITY;
    public static final String PATH_ADS = "/app/ad/service.do";
    public static final String PATH_STATIS = "/app/statis/service.do";
    public static final String PATH_PARTY = "/app/party/service.do";
    /**
     * The general "/app/service.do" path, the same one Servers uses for both server_network and
     * server_network_point.
     */
    public static final String PATH_POINT = "/app/service.do";
    public static final String PATH_ORDER = "";
    public static final String PATH_NOTICE_SCAN = "/app/noticeView/service.do";
    /**
     * Identical to PATH_NOTICE_SCAN; both names reach one endpoint.
     */
    public static final String PATH_NOTICE_SYSTEMTIME = "/app/noticeView/service.do";
    public static final String PATH_SHOP = "/app/shop/service.do";
    public static final String PATH_CALL ="/app/call/service.do";
    public static final String PATH_STATISTIC = "/app/userBehaviorData/service.do";
    public static final String PATH_FAVORITE = "/app/favorites/service.do";
    public static final String PATH_MAGAZINE = "/app/magazine/service.do";
    public static final String PATH_FEEDBACK = "/app/feedback/service.do";
    public static final String PATH_REPORT= "/app/report/service.do";
    public static final String PATH_TASK = "/app/task/service.do";
    public static final String PATH_PUBLISH = "/app/publish/service.do";
    public static final String PATH_KNOWLEDGE = "/app/knowledge/service.do";

}
