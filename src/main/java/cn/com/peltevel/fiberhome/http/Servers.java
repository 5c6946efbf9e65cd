/*
 * Holds the app's server URLs as mutable static strings that any class can read, null until one of
 * the setup methods runs. init() assigns built-in hosts, and initServer() assigns caller-given
 * hosts; each then rebuilds every endpoint by joining a host with a fixed path and copies the
 * bucket and image base into OssUtils' static fields. With caching on, initServer() saves the four
 * host arguments as a ServerModel under the key "serverinfo", and getFromLocal() reads that record
 * back. Calling initServer() again with those saved values and cache false restores them without
 * writing the same record again.
 */
package cn.com.peltevel.fiberhome.http;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.model.ServerModel;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.oss.OssUtils;

public class Servers {

    /**
     * Each of these is built by plain string concatenation, so it keeps the host it was built
     * with; changing SERVER_HOST later has no effect on them until init() or initServer() runs
     * again.
     */
    public static String jifen,
            rich,
            rules,
            knowledge,
            order,
            share_applogo,
            share_down,
            share_url,
            server_network,
            server_network_tv,
            server_network_shop,
            server_network_webview,
            server_network_user,
            server_network_news,
            server_network_group,
            server_network_ads,
            server_network_company,
            server_network_party,
            server_network_point,
            server_network_order,
            server_network_notice_scan,
            server_network_notice_systemtime,
            server_network_newsactivity, // 新动态
            server_network_new_activity, // 新活动
            server_network_webview_help,
            server_network_webview_intro,
            server_network_favorite,
            server_network_favorite_huanxin,
            server_network_huanxin,
            server_network_magazine,
            server_network_statis,
            server_network_statistic,
            server_network_call, // 通话记录
            server_network_feedback, server_network_union, server_network_live, // 直播
            server_network_bbs,
            RESOURCE_HOST, RESOURCE_HOST_LINE,
            SERVER_HOST,
            SERVER_WEB_HOST, server_network_pic_line,
            server_network_task, // 云办公任务
            server_network_report, // weekly report
            server_network_taskTX,//任务
            server_network_report_huanxin,//环信
            server_network_recall_huanxin,//撤回消息环信服务
            server_network_publish, // 发布
            server_webim_qrcodeScan, // webim
            server_webim_login, server_webim_status, server_network_sign, // 签到
            server_network_new, server_network_knowledge, activitytag = "",
            ossBucket, server_network_notes;

    // 上活动的地方的样式
    public static String newsUp = "";
    public static String newsRight = "";

    /**
     * Sets the default hosts and rebuilds the URLs from them. Nothing is persisted here.
     */
    public static void init() {
        // The host fields must be assigned first, because every URL below is concatenated from
        // their current values.
        SERVER_HOST = "https://api.example:19444";
        SERVER_WEB_HOST = "https://im.example:48082";

        // 服务图片的域名
        RESOURCE_HOST_LINE = "http://img.example";
        RESOURCE_HOST = "http://oss-resources.example";
        ossBucket = "example-bucket";

        CommonServer.init();
        jifen = SERVER_HOST + "/html5page/web/score.html";
        rich = SERVER_HOST + "/html5page/web/wealth.html";
        rules = SERVER_HOST + "/html5page/web/rules.html";
        knowledge = SERVER_HOST + "/knowledge/legalNotices.html";
        order = SERVER_HOST + "/bookDinner/html";
        share_applogo = RESOURCE_HOST + "/app/display.png";
        share_down = SERVER_HOST + "/download.html";
        // Ends in "newsId=" so a caller appends the news id directly, e.g. id 42 gives SERVER_HOST
        // + "/share/share.do?newsId=42".
        share_url = SERVER_HOST + "/share/share.do?newsId=";

        server_network_tv = SERVER_HOST + "/tv/service.do";
        server_network = SERVER_HOST + "/app/service.do";
        server_network_pic_line = RESOURCE_HOST_LINE + "/";
        // OssUtils reads its bucket and base URL from these static fields, so they have to be set
        // here for uploads and image links to use this setup.
        OssUtils.BucketName = ossBucket;
        OssUtils.AWS_URL = server_network_pic_line;
        server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html";
        // Ends in "versionName=" so a caller appends the version string.
        server_network_webview_intro = SERVER_HOST
                + "/html5page/web/update.html?versionName=";
        server_network_webview_help = SERVER_HOST + "/help.html";
        server_network_user = SERVER_HOST + "/app/user/service.do";
        server_network_news = SERVER_HOST + "/app/news/service.do";
        server_network_newsactivity = SERVER_HOST
                + "/app/newsActivity/service.do";
        server_network_group = SERVER_HOST + "/app/group/service.do";
        server_network_ads = SERVER_HOST + "/app/ad/service.do";
        server_network_statis = SERVER_HOST + "/app/statis/service.do";
        server_network_company = SERVER_HOST + "/app/company/service.do";
        server_network_party = SERVER_HOST + "/app/party/service.do";
        // Same URL as server_network; the two names point at one endpoint.
        server_network_point = SERVER_HOST + "/app/service.do";
        server_network_order = SERVER_HOST + "/app/order/service.do";
        server_network_shop = SERVER_HOST + "/app/shop/service.do";
        server_network_call = SERVER_HOST + "/app/call/service.do"; // 通话记录
        server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do"; // 通知浏览记录
        // Same URL as server_network_notice_scan.
        server_network_notice_systemtime = SERVER_HOST
                + "/app/noticeView/service.do"; // 通知指定系统时间删除
        // Same URL as server_network_newsactivity.
        server_network_new_activity = SERVER_HOST
                + "/app/newsActivity/service.do"; // 新活动接口
        server_network_favorite = SERVER_HOST + "/app/favorites/service.do"; // 收藏接口
        // This and the other huanxin fields below all resolve to the same
        // "/app/huanxin/service.do" URL.
        server_network_favorite_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 收藏个人环信服务接口
        server_network_magazine = SERVER_HOST + "/app/magazine/service.do"; // 期刊
        server_network_statistic = SERVER_HOST
                + "/app/userBehaviorData/service.do"; // 用户行为数据上报
        server_network_feedback = SERVER_HOST + "/app/feedback/service.do"; // 意见反馈接口
        server_network_report = SERVER_HOST + "/app/report/service.do"; // 工作周报
        server_network_report_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 工作周报批量评论接口
        server_network_recall_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 撤回消息环信服务接口(任务专用)
        server_network_task = SERVER_HOST + "/app/task/service.do"; // 云办公任务
        server_network_publish = SERVER_HOST + "/app/publish/service.do"; // 发布接口
        server_network_knowledge = SERVER_HOST + "/app/knowledge/service.do"; // 政策法规接口
        server_network_sign = SERVER_HOST + "/app/sign/service.do"; // 签到接口
        server_network_union = SERVER_HOST + "/app/unionApply/service.do";
        server_network_live = SERVER_HOST + "/app/live/service.do";
        server_network_bbs = SERVER_HOST + "/app/bbs/service.do";
        server_network_new = SERVER_HOST + "/app/new/service.do";
        server_network_taskTX=SERVER_HOST+ "/app/taskTX/service.do";// 任务接口
        server_network_huanxin = SERVER_HOST + "/app/huanxin/service.do";
        // The web IM endpoints hang off SERVER_WEB_HOST, not SERVER_HOST, so they are unaffected
        // by the main API host.
        server_webim_qrcodeScan = SERVER_WEB_HOST
                + "/youqu-ms-im/im/login/qrcodeScan";
        server_webim_login = SERVER_WEB_HOST + "/youqu-ms-im/im/login/login";
        server_webim_status = SERVER_WEB_HOST
                + "/youqu-ms-im/im/login/loginStatus";
        server_network_notes = SERVER_HOST + "/app/learningNotes/service.do";
    }

    /**
     * Delegates with cache set to true, so callers of this overload always persist the new hosts.
     */
    public static void initServer(String host, String resource_host, String resource_line,
                                  String bucket) {
        initServer(host, resource_host, resource_line, bucket, true);
    }

    /**
     * Rebuilds the same URL set as init() from the given hosts; pass cache false when the values
     * were just read back with getFromLocal(), so the same record is not written again.
     */
    public static void initServer(String host, String resource_host, String resource_line,
                                  String bucket, boolean cache) {

        SERVER_HOST = host;
        // The web IM host stays fixed whatever hosts are passed in, and it is not part of the
        // saved ServerModel.
        SERVER_WEB_HOST = "https://im.example:48082";

        // 服务图片的域名
        RESOURCE_HOST_LINE = resource_line;
        RESOURCE_HOST = resource_host;
        ossBucket = bucket;
        OssUtils.BucketName = bucket;
        OssUtils.AWS_URL = resource_line != null && !resource_line.endsWith("/") ? resource_line + "/" : resource_line;

        order = SERVER_HOST + "/bookDinner/html";
        jifen = SERVER_HOST + "/html5page/web/score.html";
        rich = SERVER_HOST + "/html5page/web/wealth.html";
        rules = SERVER_HOST + "/html5page/web/rules.html";
        share_applogo = RESOURCE_HOST + "/app/display.png";
        share_down = SERVER_HOST + "/download.html";
        share_url = SERVER_HOST + "/share/share.do?newsId=";

        server_network_tv = SERVER_HOST + "/tv/service.do";
        server_network = SERVER_HOST + "/app/service.do";
        server_network_pic_line = RESOURCE_HOST_LINE + "/";
        server_network_webview = SERVER_HOST + "/html5page/web/nocircle.html";
        server_network_webview_intro = SERVER_HOST
                + "/html5page/web/update.html?versionName=";
        server_network_webview_help = SERVER_HOST + "/help.html";
        server_network_user = SERVER_HOST + "/app/user/service.do";
        server_network_news = SERVER_HOST + "/app/news/service.do";
        server_network_newsactivity = SERVER_HOST
                + "/app/newsActivity/service.do";
        server_network_group = SERVER_HOST + "/app/group/service.do";
        server_network_ads = SERVER_HOST + "/app/ad/service.do";
        server_network_statis = SERVER_HOST + "/app/statis/service.do";
        server_network_company = SERVER_HOST + "/app/company/service.do";
        server_network_notice_scan = SERVER_HOST + "/app/noticeView/service.do"; // 通知浏览记录
        server_network_notice_systemtime = SERVER_HOST
                + "/app/noticeView/service.do"; // 通知指定系统时间删除
        server_network_party = SERVER_HOST + "/app/party/service.do";
        server_network_point = SERVER_HOST + "/app/service.do";
        server_network_order = SERVER_HOST + "/app/order/service.do";
        server_network_shop = SERVER_HOST + "/app/shop/service.do";
        server_network_call = SERVER_HOST + "/app/call/service.do"; // 通话记录
        server_network_statistic = SERVER_HOST
                + "/app/userBehaviorData/service.do"; // 用户行为数据上报
        server_network_new_activity = SERVER_HOST
                + "/app/newsActivity/service.do"; // 新活动接口
        server_network_favorite = SERVER_HOST + "/app/favorites/service.do"; // 收藏接口
        server_network_favorite_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 收藏个人环信服务接口
        server_network_magazine = SERVER_HOST + "/app/magazine/service.do"; // 期刊
        server_network_feedback = SERVER_HOST + "/app/feedback/service.do"; // 意见反馈接口
        server_network_report = SERVER_HOST + "/app/report/service.do"; // 工作周报
        server_network_report_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 工作周报批量评论接口
        server_network_recall_huanxin = SERVER_HOST + "/app/huanxin/service.do"; // 撤回消息环信服务接口(任务专用)
        server_network_task = SERVER_HOST + "/app/task/service.do"; // 云办公任务
        server_network_publish = SERVER_HOST + "/app/publish/service.do"; // 发布接口
        server_network_knowledge = SERVER_HOST + "/app/knowledge/service.do"; // 政策法规接口
        server_network_sign = SERVER_HOST + "/app/sign/service.do"; // 签到接口
        server_network_union = SERVER_HOST + "/app/unionApply/service.do";
        server_network_live = SERVER_HOST + "/app/live/service.do";
        server_network_bbs = SERVER_HOST + "/app/bbs/service.do";
        server_network_new = SERVER_HOST + "/app/new/service.do";
        server_network_taskTX=SERVER_HOST+ "/app/taskTX/service.do";
        server_network_huanxin=SERVER_HOST + "/app/huanxin/service.do";
        server_webim_qrcodeScan = SERVER_WEB_HOST
                + "/youqu-ms-im/im/login/qrcodeScan";
        server_webim_login = SERVER_WEB_HOST + "/youqu-ms-im/im/login/login";
        server_webim_status = SERVER_WEB_HOST
                + "/youqu-ms-im/im/login/loginStatus";
        server_network_notes = SERVER_HOST + "/app/learningNotes/service.do";

        // Persists the raw arguments, not the slash-adjusted values, so a later restore runs
        // through the same normalisation again.
        if(cache){
            // Needs the application context from MyApplication, so this branch depends on the
            // application having been created.
            Context c = MyApplication.getContext();
            ServerModel info = new ServerModel(host,resource_host,resource_line,bucket);
            saveToLocal(c,info);
        }
    }

    /**
     * 获取活动分享网址
     */
    public static final String getActivityShareUrl(String userId,
                                                   String activityId) {

        String server_network_share;

        server_network_share = Servers.SERVER_HOST

                + "/html5page/web/activity.html?userId=" + userId

                + "&activityId=" + activityId + "&baseurl="
                + Servers.SERVER_HOST + "/" + "&resources="
                + ResServer.getCorpResUrl();
        return server_network_share;
    }

    //服务器配置信息存储和获取
    public static void saveToLocal(Context c,ServerModel info){
        // The key "serverinfo" must match the one in getFromLocal(), or saved hosts cannot be read
        // back.
        SerializableUtil.SerializableToLocal("serverinfo",c,info);
    }

    public static ServerModel getFromLocal(Context c){
        // Returns whatever SerializableUtil yields for the "serverinfo" record; the caller decides
        // whether to hand it to initServer().
        return SerializableUtil.SerializableFromLocal("serverinfo",c,ServerModel.class);
    }

}
