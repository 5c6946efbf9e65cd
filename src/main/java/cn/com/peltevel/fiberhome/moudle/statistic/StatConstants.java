package cn.com.peltevel.fiberhome.moudle.statistic;

/**
 * Event codes are grouped by range: 1xxxx global, 2xxxx entry points, 3xxxx clicks. The code is
 * saved as the StatModel type and uploads are grouped by it, so each event constant must have a
 * value distinct from every other event constant.
 */
public class StatConstants {

    /**
     * These share channels go in the type field of StatType.InfoShare. They are not event codes,
     * so overlapping the INFO_TYPE values is fine.
     */
    public static final int SHATE_TYPE_CHAT = 1;
    public static final int SHATE_TYPE_WX = 2;
    public static final int SHATE_TYPE_WX_FRIENT = 3;
    public static final int SHATE_TYPE_QQ = 4;

    /**
     * 1. 应用全局 Global
     */
    public static final int GLOBAL_BACKGROUND = 10001;            // 进出后台 {EnterApp}

    /**
     * 2. 应用入口 EntryPoint
     */
    public static final int MAIN_PAGE_SHARE = 20001;              //首页转发消息  {InfoShare}

    /**
     * 3. 点击事件 Click Event
     */
    public static final int QUANZI_ENTER = 30001;                 // 进入圈子
    /**
     * Values do not follow source order; 30006 sits between 30001 and 30002. Check the whole 300xx
     * block for clashes before adding a code.
     */
    public static final int BANNER_CLICK = 30006;                 // Banner点击量
    public static final int MAINPAGE_TAB = 30002;                 // 首页Tab
    public static final int QUANZI_TAB = 30003;                   // 圈子Tab
    public static final int CONTACTS_TAB = 30004;                 // 联系人Tab
    public static final int ME_TAB = 30005;                       // 我的Tab
    /**
     * StatHelper.addMenuItem records this code as a JSON record per selection, not a counter. Use
     * it only through that method, or counts and JSON records get mixed in one upload list.
     */
    public static final int SELECT_MENU = 30100;                  // 筛选菜单

    /**
     * The quick-entry and click codes continue the 300xx sequence after BANNER_CLICK's 30006.
     */
    public static final int QUICK_ENTER_PARTY = 30007;            // 党建园地
    public static final int QUICK_ENTER_VIDEO = 30008;            // 视点要闻
    public static final int QUICK_ENTER_PARK_SERVICE = 30009;     // 园区服务
    public static final int QUICK_ENTER_EXCHANGE = 30010;         // 积分兑换
    public static final int CLICK_MAGAZINE = 30011;               // 画刊
    public static final int CLICK_STUDY = 30012;                  // 能力提升
    public static final int CLICK_SHOPPING = 30013;               // 专属购物
    public static final int CLICK_KNOWLEDGE = 30014;              // 知识库
    public static final int CLICK_LIVEROOM = 30015;               // 直播间


    /**
     * 4. 个人信息 ---图片
     */
    public static final int CLICK_MY_PIC = 33001;                  // 查看头像
    /** 5. 个人信息 ---经验 */
    public static final int CLICK_MY_EXP = 33002;
    /** 6. 个人信息 ---积分 */
    public static final int CLICK_MY_POINTS = 33003;
    /** 7. 个人信息 ---通讯录 */
    public static final int CLICK_MY_PHONE = 33004;
    /** 8. 个人信息 ---我的收藏 */
    public static final int CLICK_MY_FAVORITES = 33005;
    /** 9. 个人信息 ---扫一扫 */
    public static final int CLICK_MY_SCAN = 33006;
    /** 10. 个人信息 ---优趣码 */
    public static final int CLICK_MY_YOUQU_CODE = 33007;
    /** 11. 个人信息 ---意见反馈 */
    public static final int CLICK_MY_OPTION_FEEDBACK = 33008;
    /** 12. 个人信息 ---检测更新*/
    public static final int CLICK_MY_CHECK_UPDATE = 33009;
    /** 13. 个人信息 ---通用设置 */
    public static final int CLICK_MY_COMMON_SET = 33010;
    /** 14. 个人信息---认识信息*/
    public static final int CLICK_MY_KNOW_INFO = 33011;
    /** 15. 个人信息---我的消息*/
    public static final int CLICK_MY_MESSAGE = 33012;
    /** 16. 个人信息---我的活动*/
    public static final int CLICK_MY_ACTIVITY= 33013;


    /**
     * 17. 通讯录 ---新朋友
     */
    public static final int CLICK_ADDRESS_NEW_FRIEND = 32001;
    /** 18. 通讯录 ---企业群组 */
    public static final int CLICK_ADDRESS_COMPANY_GROUP = 32002;
    /** 19. 通讯录 ---智能家居 */
    public static final int CLICK_ADDRESS_SMART_FAMILY = 32003;
    /** 20. 通讯录 ---我的群组 */
    public static final int CLICK_ADDRESS_MY_GROUP = 32004;
    /** 21. 通讯录 ---优趣助手 */
    public static final int CLICK_ADDRESS_YOUQU_HELPER = 32005;
    /** 22. 通讯录 ---添加家居联系人 */
    public static final int CLICK_ADDRESS_ADD_FAMILY_USER = 32006;


    /**
     * 23. 群组 ---添加联系人
     */
    public static final int CLICK_GROUP_ADD_GROUP_USER = 31001;
    /** 24. 群组 ---扫一扫 */
    public static final int CLICK_GROUP_SCAN = 31002;
    /** 25. 群组 ---创建生活圈 */
    public static final int CLICK_GROUP_CREATE_LIFE_GROUP = 31003;
    /** 26. 群组 ---创建工作圈 */
    public static final int CLICK_GROUP_CREATE_WORK_GROUP = 31004;
    /** 27. 群组 ---查找企业圈 */
    public static final int CLICK_GROUP_FIND_BUS_GROUP = 31005;



    /**
     * 资讯来源参数 1
     */
    public static final int INFO_TYPE_ZIXUN = 1;
    /**
     * 资讯来源参数 2
     */
    public static final int INFO_TYPE_HUODONG = 2;
    /**
     * 资讯来源参数 5
     */
    public static final int INFO_TYPE_TOPIC = 5;

}
