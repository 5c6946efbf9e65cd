/*
 * Static helpers that translate company ids between string and long forms and decide which company
 * a group or push belongs to, reading the logged-in company from UserSession. Id 0 marks the
 * common case, and only group types 1 and 2 are tied to the current company.
 */
package cn.com.peltevel.fiberhome.moudle.companys;

import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;

/**
 * 帮助类：判断公司属性等
 */

public class CompanyHelper {

    /**
     * 通用的公司id
     */
    public static final long COMPANYID_COMMON = 0;

    /**
     * 得到公司id的字符串
     */
    public static String getCompanyIDStr(long companyId) {
        // Maps the common id 0 to null; for example 0 gives null and 1024 gives "1024".
        return companyId == COMPANYID_COMMON ? null : String.valueOf(companyId);
    }

    public static long getCompanyIdLong(String companyId) {
        return BaseUtils.safeParseLong(companyId);
    }

    // 仅类型 1 和 2 的群组归属当前公司
    public static String getCompanyIdWithType(int groupType) {
        return (groupType == 2
                || groupType == 1)
                ? UserSession.session().getCompanyId() : null;
    }

    public static long getCompanyIdLong(int groupType) {
        // Long counterpart of getCompanyIdWithType: types 1 and 2 give the parsed session company
        // id, and any other type gives COMPANYID_COMMON (0).
        return (groupType == 2
                || groupType == 1)
                ? BaseUtils.safeParseLong(UserSession.session().getCompanyId()) : COMPANYID_COMMON;
    }

    public static long getCurrentCompanyId() {
        return BaseUtils.safeParseLong(UserSession.session().getCompanyId());
    }

    public static long getCurrentCompanyId(boolean isCompany) {
        return isCompany ? BaseUtils.safeParseLong(UserSession.session().getCompanyId()) : COMPANYID_COMMON;
    }

    /**
     * 判断推送是否来自当前登录的公司
     */
    public static boolean isCurrentCompany(PushBean message) {
        return message.companyId == UserSession.session().getCompanyIdInt();
    }

    public static boolean isCurrentCompany(QuanZiGroup quanZiGroup, PushBean message) {
        // A null group never matches; otherwise the group's string company id is parsed and
        // compared with the push's companyId.
        return quanZiGroup != null && BaseUtils.safeParseLong(quanZiGroup.getCompanyId()) == message.companyId;
    }
}
