/*
 * Collects app-wide constants: preference keys for notification switches, guide screens and other
 * saved flags, intent extra keys for push messages, numeric codes for chat session and
 * reading-event types, and a few limits. The string values are the keys actually stored or passed,
 * so changing a value makes data saved under the old key unreachable.
 */
package cn.com.peltevel.fiberhome.base;

import cn.com.peltevel.fiberhome.util.SDCardUtils;

/**
 * <p/>Description :悠趣常量接口整理(常用)</p>
 */
@SuppressWarnings({"ALL", "SpellCheckingInspection"})
public interface Constant {

    // The base URI is empty, so any string built from it is only the part appended to it.
    String BASE_URI = "";

    // Both paths are computed once, when the interface is first initialized. The folder names are
    // appended directly, so the SD card path must end with a separator for these to be subfolders.
    String path = SDCardUtils.getSDCardPath() + "youqu/";
    String cacheDir = SDCardUtils.getSDCardPath() + "youqu/cache/";

    // 语音提示与通知等
    String TOGGLE_VOICE = "toggle_voice"; // 声音
    String TOGGLE_VIBRATION = "toggle_vibration"; // 震动
    String TOGGLE_NEW_MSG = "toggle_new_msg"; //允许消息推送
    String TOGGLE_NEW_MSG_DETAIL = "toggle_new_msg_detail"; //消息详情
    String TOGGLE_ZIXUN = "toggle_zixun"; // 资讯
    String NO_DISTURB_MSG = "no_disturb_msg"; // 消息免打扰

    public static final String tag_userinfo = "userinfo"; // 用户信息
    public static final String tag_colomn = "tag_colomn"; // 频道信息
    public static final String tag_my_colomn = "tag_my_colomn"; // 我的频道
    public static final String tag_unioninfo = "tag_unioninfo"; // 随身工会

    public static final String tag_icon = "icon";   //头像标签

    //会话类型：1：单聊    2：群聊   3：聊天室
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    // 消息、主页面SharePreference对应key
    public static final String sp_nav_main_page = "nav_show_main_page"; // 主页面滑动页面引导页
    // The stored values are the key strings themselves, and several differ from their field names;
    // for example, sp_navshow is stored as nav_show_quanzi.
    public static final String sp_nav_magazine_detail = "sp_nav_magazine_detail"; //主页面杂志详情引导页
    public static final String sp_nav_party_member = "nav_show_party_member"; // 主页面党员登记
    public static final String sp_nav_add_family = "nav_show_add_family"; //亲人页面添加亲人按钮
    public static final String sp_nav_clear_sign = "nav_show_clear_sign"; //添加亲人清除打卡标记
    public static final String sp_navshow = "nav_show_quanzi"; // 随身工会页面的首次进入引导
    public static final String sp_more = "more_quanzi"; // 多次循环引导
    public static final String sp_signclick = "sign_click_quanzi"; // 公出签到点击
    public static final String sp_tripclick = "trip_click_quanzi"; // 出差签到点击
    public static final String sp_vocationclick = "vocation_click_quanzi"; // 请假签到点击
    public static final String sp_textsize = "textsize"; //记录上次设置字体

    public static final String sp_remcommendphoto = "recommend_photo"; //推荐头像
    //选择了公出状态下的地址
    public static final String SIGN_ADDRESS_LIST = "sign_address_list";
    //是否为第一次进入点单详情页
    public static final String IS_FIRST = "isFirst";
    //是否同意分享微刊
    public static final String IS_AGREE = "isAgree";
    public static final int zixun_count = 5;
    public static final int activity_count = 20;
    //首次隐藏悠趣工会提示
    public static final String sp_youqu_sys = "youqu_sys";
    public static final String sp_connect_wifi_hint = "wifi_connect_wifi_hint";
    // 键盘高度
    public static final String sp_keyboard_height = "sp_min_other_board_height";
    // 是否显示聊天未读消息提示
    public static final String sp_chat_unread_remind = "sp_chat_unread_remind";
    //头像文件助手
    public static final String QUANZI_FILE_HELPER_PHONE_ICON = "user/app.png";
    //是否点击了微刊内容
    public static boolean isClick = true;
    /* 圈子成员默认上限 */
    public static final int DEFAULT_MAX_QUAN_MEMBER_COUNT = 99;
    public static final int GROUP_NAME_MAX_LENGTH = 10;
    public static final int hotMax = 100;
    public static final int activityHotMax = 50;
    //资讯事件类型，1——阅读，2——评论，3——点赞
    public static final int READ_INFORMATION_EVENT_TYPE_YUEDU = 1;
    public static final int READ_INFORMATION_EVENT_TYPE_COMMENT = 2;
    public static final int READ_INFORMATION_EVENT_TYPE_ZAN = 3;
    //微刊详情消息传递标志，为配置微刊页面
    public static final String SETTING_SIGN = "SETTING_SIGN";

    // Interface fields are implicitly public static final, so entries without modifiers, like this
    // one, are constants too, and isClick above is likewise final and cannot be reassigned.
    String PREFERENCE_KEY_BAIDU_PUSH_CHANNEL_ID = "BaiduPushChannelId";

    /**
     * 消息推送时的传递附带信息string key
     */

    //用户ID字符串key
    String EXTRA_USER_ID = "userId";
    //消息ID字符串key
    String EXTRA_CHAT_MSGID = "msgId";
    //会话类型字符串key
    String EXTRA_CHAT_TYPE = "chatType";
    //消息未读条数字符串key
    String EXTRA_UNREAD_COUNT = "unread_count";
    //内部分享标志字符串key
    String EXTRA_CHAT_INNERSHARE = "innershare";

}
