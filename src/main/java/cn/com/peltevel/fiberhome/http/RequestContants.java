/*
 * Holds string codes that name server-side request operations, grouped by the inline comments into
 * user and TV codes. Every field is a public static final String set from a literal, so it is a
 * compile-time constant that Java inlines into each class that uses it. Changing a value therefore
 * takes effect in callers only once they are recompiled. Most codes equal their own field name,
 * but several do not, and a few names share one value.
 */
package cn.com.peltevel.fiberhome.http;

/**
 * 请求的内部接口常量
 *
 */
public class RequestContants {
    // 用户类请求码2位
    // 登录
    public static final String APP001 = "APP001";
    // 注册
    public static final String APP002 = "APP002";
    // 注册验证码校验
    public static final String APP003 = "APP003";
    // 非注册态获取验证码
    public static final String APP004 = "APP004";
    // 找回密码
    public static final String APP005 = "APP005";
    // 找回密码验证码校验
    public static final String APP006 = "APP006";
    // 获取直连头
    public static final String APP007 = "APP007";
    // 编辑用户信息
    public static final String APP008 = "APP008";
    // 分享标识
    public static final String APP009 = "APP009";
    // 获取用户信息
    public static final String APP010 = "APP010";
    // 修改密码
    public static final String APP011 = "APP011";
    // 获取已认证企业列表
    public static final String APP012 = "APP012";
    // 申请认证企业
    public static final String APP013 = "APP013";
    // 选择好友(获取个人和群组好友)
    public static final String APP014 = "APP014";
    // 激活个人
    public static final String APP015 = "APP015";
    // 激活企业
    public static final String APP016 = "APP016";
    // 激活个人验证码校验
    public static final String APP017 = "APP017";
    // 绑定手机
    public static final String APP018 = "APP018";
    // 申请认证企业完善资料
    public static final String APP019 = "APP019";

    /**
     * APP020 through APP023 hold values identical to their names, the pattern most fields here
     * follow.
     */
    public static final String APP020 = "APP020";

    public static final String APP021 = "APP021";

    public static final String APP022 = "APP022";

    public static final String APP023 = "APP023";

    /**
     * Unlike its neighbours, APP024 holds a descriptive operation name rather than an APP number,
     * so matching on the text APP024 would not find it.
     */
    public static final String APP024 = "ROUTE_DETAILS_HUANXIN";// 路由线路详情

    public static final String APP025 = "APP025";

    /**
     * TEXT is a plain word, not an APP code, placed among the request codes.
     */
    public static final String TEXT = "text";

    public static final String APP027 = "APP027";
    public static final String APP028 = "APP028";
    public static final String APP029 = "APP029";

    public static final String APP030 = "APP030";
    public static final String APP031 = "APP031";
    public static final String APP032 = "APP032";
    public static final String APP033 = "APP033";
    public static final String APP034 = "APP034";
    public static final String APP035 = "APP035";
    public static final String APP036 = "APP036";
    public static final String APP037 = "APP037";
    public static final String APP038 = "APP038";
    public static final String APP039 = "APP039";
    public static final String APP040 = "APP040";
    public static final String APP041 = "APP041";
    public static final String APP042 = "APP042";
    public static final String APP043 = "APP043";
    public static final String APP044 = "APP044";
    public static final String APP045 = "APP045";
    public static final String APP046 = "APP046";
    public static final String APP047 = "APP047";
    public static final String APP048 = "APP048";
    public static final String APP049 = "APP049";
    public static final String APP050 = "APP050";
    /**
     * Names with an extra zero map to three-digit values: APP0101 holds APP101, APP0102 holds
     * APP102, and so on through this run.
     */
    public static final String APP0101 = "APP101";
    public static final String APP0102 = "APP102";
    public static final String APP0103 = "APP103";
    /**
     * APP0106 and APP106 further down hold the same value, so either name selects the same
     * request, and Java rejects both as case labels in one switch on a String because they
     * duplicate.
     */
    public static final String APP0106 = "APP106";
    //管理压缩包上传
    public static final String APP0107 = "APP107";
    /**
     * The two-digit sequence resumes here after the three-digit entries above.
     */
    public static final String APP051 = "APP051";
    public static final String APP052 = "APP052";
    public static final String APP053 = "APP053";
    public static final String APP054 = "APP054";
    public static final String APP055 = "APP055";
    public static final String APP056 = "APP056";
    public static final String APP057 = "APP057";
    public static final String APP058 = "APP058";
    public static final String APP059 = "APP059";
    public static final String APP060 = "APP060";
    public static final String APP061 = "APP061";
    public static final String APP062 = "APP062";
    public static final String APP063 = "APP063";
    public static final String APP065 = "APP065";
    public static final String APP066 = "APP066";
    public static final String APP067 = "APP067";
    public static final String APP068 = "APP068";
    public static final String APP069 = "APP069";
    public static final String APP070 = "APP070";
    public static final String APP071 = "APP071";

    public static final String APP072 = "APP072";
    /**
     * APP0123 holds APP123, following the extra-zero naming pattern.
     */
    public static final String APP0123 = "APP123";
    //管理压缩包下载
    public static final String APP0105 = "APP105";
    public static final String APP073 = "APP073";
    public static final String APP074 = "APP074";
    public static final String APP075 = "APP075";
    public static final String APP076 = "APP076";
    public static final String APP077 = "APP077";
    public static final String APP078 = "APP078";
    public static final String APP079 = "APP079";
    public static final String APP080 = "APP080";
    public static final String APP081 = "APP081";
    public static final String APP082 = "APP082";
    public static final String APP083 = "APP083";
    /**
     * APP084 holds a descriptive operation name instead of its number, like APP024.
     */
    public static final String APP084 = "SHUTTLE_LIST_HUANXIN";
    public static final String APP085 = "APP085";
    public static final String APP086 = "APP086";
    public static final String APP087 = "APP087";
    //对我隐私设置
    public static final String APP088 = "APP088";
    public static final String APP092 = "APP092";
    public static final String APP093 = "APP093";
    public static final String APP094 = "APP094";
    //管理员修改管理员权限
    public static final String APP095 = "APP095";
    //编辑群组信息
    public static final String APP096 = "APP096";
    //减少人数
    public static final String APP098 = "APP098";
    public static final String APP099 = "APP099";
    //邮箱绑定
    public static final String APP100 = "APP100";
    /**
     * Same value as APP0106 above.
     */
    public static final String APP106 = "APP106";
    /**
     * Same value as APP0107 above, so the two names are interchangeable wherever the string is
     * compared.
     */
    public static final String APP107 = "APP107";

    public static final String APP0110 = "APP110";
    public static final String APP0127 = "APP127";
    public static final String APP0128 = "APP128";
    public static final String APP0129 = "APP129";
    public static final String APP0142 = "APP142";
    public static final String APP141 = "APP141";
    /**
     * APP0249 keeps its zero in the value, unlike APP0101 to APP0142 whose values drop it, so the
     * field name alone does not show which form it holds.
     */
    public static final String APP0249 = "APP0249";
    public static final String APP146 = "APP146";
    public static final String APP151 = "APP151";
    //获取运维消息
    public static final String APP_GET_OFFLINE_MSG = "GET_OFFLINEMSG";


    public static final String APP161 = "APP161";

    //地址微调
    public static final String APP180 = "APP180";

    public static final String APP167 = "APP167";

    public static final String APP152 = "APP152";

    public static final String APP164 = "APP164";
    /*****群升级接口*****/
    public static final String APP_GET_ALL_TOPIC = "GET_ALL_TOPIC";
    /**
     * The group member request uses a long descriptive code rather than an APP number.
     */
    public static final String APP_GET_GROUP_MEMBERS = "GET_GROUP_USER_BY_FIRST_SPELL_SORT";
    //签到（上下班）
    public static final String APP_SIGN = "APP_SIGN";
    /**
     * A separate code from APP_SIGN with a different value; choosing one over the other changes
     * which operation the string names.
     */
    public static final String APP_SIGN_HUANXIN = "SIGN_HUANXIN";

    public static final String APP190 = "APP190";
    public static final String APP191 = "APP191";
    //热点service
    public static final String APP196 = "APP196";
    public static final String APP225 = "APP225";


    /***********************************************/
    // tv 请求码3位
    public static final String TV003 = "TV003";
    public static final String TV004 = "TV004";
    public static final String TV005 = "TV005";
}
