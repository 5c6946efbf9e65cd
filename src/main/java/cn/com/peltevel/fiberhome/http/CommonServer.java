/*
 * Central registry of server endpoint and share-page URLs, all held in public static fields that
 * stay null until init() fills them. init() first sets the private base hosts and then builds
 * every other address by joining a base with a path, so the bases must be assigned before the
 * derived fields. The two URL builders read SERVER_ARTICLEN_SHARE at call time, so they depend on
 * init() having run. The TYPE_ constants select the page that getKnowledgeShareUrl links to.
 */
package cn.com.peltevel.fiberhome.http;

public class CommonServer {
    /**
     * Type codes for getKnowledgeShareUrl; any other value leaves only the base path in the
     * result.
     */
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ARTICLE = 2;
    public static final int TYPE_ANSWER = 3;
    public static final int TYPE_TOPIC = 4;

    // 所有请求的地址
    public static String server_network = null;
    // 文章服务地址
    public static String SERVER_ARTICLE = null;
    /**
     * Base host for share, knowledge and QR pages; init() sets it to the same value as
     * SERVER_HOST, but the two are assigned separately and so can differ.
     */
    public static String SERVER_ARTICLEN_SHARE = null;
    // 下载地址
    public static String share_down = null;
    // 分享地址
    public static String share_url = null;

    // 设备服务地址
    public static String server_network_tv = null;
    // 图片服务器地址
    public static String server_network_pic_line = null;
//    图片路径前面的链接地址
    private static String RESOURCE_HOST_LINE = null;
    // 服务器地址
    private static String SERVER_HOST = null;

    /**
     * 这是共同使用的区域
     */
    public static String ossBucket = null;// OSS 空间

    public static String server_network_user = null;
    public static String server_network_news = null;

    public static String server_network_newsactivity = null;
    public static String server_network_group = null;
    public static String server_network_call = null;
    public static String server_network_company = null;
    public static String server_network_notice_scan = null;

    /**
     * Built in init() from the same path as server_network_notice_scan, so both fields hold an
     * identical URL.
     */
    public static String server_network_notice_systemtime = null;
    public static String server_network_statis = null;

    public static String server_network_webview = null;
    public static String server_network_webview_intro = null;//产品介绍地址

    public static String server_network_webview_help = null;//帮助

    public static String server_network_ads = null;
    public static String server_network_sign = null;

    public static String server_network_favorite = null;

    public static String server_network_contacts = null;

    public static String server_network_statistic = null;
    //积分规则
    public static String jifen = null;
    //财富规则
    public static String rich = null;

    // 知识库分享
    public static String knowledge_base = null;

    public static String server_network_article_share = null;//文章分享地址

    public static String server_network_qr_activity = null;//活动二维码地址

    public static String server_network_qr_zixun = null;//资讯二维码地址

    public static String server_network_shop_share = null;//分享商品

    public static String server_network_red = null;

    //法律声明
    public static String knowledge = null;

    /**
     * Must run before any field here is read; until then every URL field is null, and joining a
     * null base to a path yields text starting with "null".
     */
    public static void init() {
        // 文章服务器
        SERVER_ARTICLE = "http://ctyoss.chutianyun.gov.cn:8060/yq_fiberhome_prod";
        SERVER_ARTICLEN_SHARE = "https://www.service-host.example:19444";
        // Base for image links; server_network_pic_line adds a trailing slash, which ResServer
        // checks so it can drop a duplicate leading slash from paths.
        RESOURCE_HOST_LINE = "http://common.image-host.example";
        ossBucket = "yq-common-prod";

        //服务器地址
        SERVER_HOST = "https://www.service-host.example:19444";
        // Derived from SERVER_ARTICLEN_SHARE, so it must come after the line that assigns that
        // base.
        knowledge_base = SERVER_ARTICLEN_SHARE + "/knowledge/";

        //法律声明
        knowledge = SERVER_ARTICLEN_SHARE + "/knowledge/legalNotices.html";


        //积分规则
        jifen = SERVER_HOST + "/html5page/web/score.html";
        //财富规则
        rich = SERVER_HOST + "/html5page/web/wealth.html";
        //下载
        share_down = SERVER_HOST + "/download.html";
        //分享详情
        share_url = SERVER_HOST + "/share/share.do?newsId=";
        // 设备服务网络请求接口
        server_network_tv = SERVER_HOST + "/tv/service.do";
        // 网络请求接口
        server_network = SERVER_HOST + "/app/service.do";
        // 图片服务器地址
        server_network_pic_line = RESOURCE_HOST_LINE + "/";

        server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html";

        // Ends with an empty versionName= parameter, so a version string must be appended to
        // complete the query.
        server_network_webview_intro = SERVER_HOST + "/html5page/web/update.html?versionName=";//产品介绍地址

        server_network_webview_help = SERVER_HOST + "/help.html";//帮助地址


        /////////////////////////////
        // 用户类请求接口
        server_network_user = SERVER_HOST + "/app/user/service.do";
        // 资讯类请求接口
        server_network_news = SERVER_HOST + "/app/news/service.do";
        // 活动类请求接口
        server_network_newsactivity = SERVER_HOST + "/app/newsActivity/service.do";
        // 群组请求接口
        server_network_group = SERVER_HOST + "/app/group/service.do";
        // 广告封面请求接口
        server_network_ads = SERVER_HOST + "/app/ad/service.do";
        // 统计接口
        server_network_statis = SERVER_HOST + "/app/statis/service.do";
        // 企业请求接口
        server_network_company = SERVER_HOST + "/app/company/service.do";
        // 坐席呼叫请求接口
        server_network_call = SERVER_HOST + "/app/call/service.do";
        // 扫描公告接口
        server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do";
        // 获取系统时间接口
        server_network_notice_systemtime = SERVER_HOST + "/app/noticeView/service.do";
        //签到
        server_network_sign = SERVER_HOST + "/app/sign/service.do";
        //收藏
        server_network_favorite = SERVER_HOST + "/app/favorites/service.do";
        server_network_contacts = SERVER_HOST + "/app/userRelation/service.do";
        // 统计接口
        server_network_statistic = SERVER_HOST + "/app/userBehaviorData/service.do";

        // 文章分享地址
        server_network_article_share = SERVER_ARTICLEN_SHARE + "/html5page/web/article.html?id=";

        // Each of these three ends with an open query parameter to which an id is appended; the
        // shop-share and activity QR fields get the same activityID prefix.
        server_network_qr_zixun = SERVER_ARTICLEN_SHARE + "/download.html?newsID=";
        server_network_qr_activity = SERVER_ARTICLEN_SHARE + "/download.html?activityID=";
        server_network_shop_share = SERVER_ARTICLEN_SHARE + "/download.html?activityID=";


        server_network_red = SERVER_ARTICLEN_SHARE + "/html5page/red/index.html";


        /////////////////////////////
    }

    /**
     * 活动的详情分享（商品详细）
     *
     * @param goodId
     * @param activeId
     * @return
     */
    public static String getActivityShareUrl(String goodId, String activeId) {
        // Joins both ids without encoding; a null id appears as the text null in the query.
        return SERVER_ARTICLEN_SHARE + "/html5page/html/share/goodsDetail.html?goodsId=" + goodId + "&activityId=" + activeId;
    }

    /**
     * 知识库标准分享链接生成
     *
     * @param type
     * @return
     */
    public static String getKnowledgeShareUrl(int type, String... ids) {
        // One StringBuffer builds the base knowledge path and then adds one page suffix chosen by
        // type.
        StringBuffer url = new StringBuffer();
        url.append(SERVER_ARTICLEN_SHARE + "/fiberKnowledge/html");
        // 问题详情
        if (type == TYPE_QUESTION) {
            // QUESTION, ARTICLE and TOPIC read only ids[0]; calling with no ids throws
            // ArrayIndexOutOfBoundsException.
            url.append("/question.html?questionId=" + ids[0]);
        } else if (type == TYPE_ARTICLE) {// 文章
            url.append("/article.html?articleId=" + ids[0]);
        } else if (type == TYPE_ANSWER) {// 回答
            // ANSWER needs at least two ids, the question id and then the answer id; for example
            // ids {"12","34"} gives question.html?questionId=12&answerId=34.
            url.append("/question.html?questionId=" + ids[0] + "&answerId=" + ids[1]);
        } else if (type == TYPE_TOPIC) {//专题详情
            url.append("/topic.html?topicId=" + ids[0]);
        }
        // An unrecognised type returns just the base path, with no page or id.
        return url.toString();
    }
}
