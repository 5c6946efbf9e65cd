/*
 * Looks up the current user's stored group by group id and company id.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import java.util.List;

public class QuanziDbHelper {
    public static QuanZiGroup getQuanziGroup(long companyId, long groupId) {
        String condition;
        // A companyId of 0 matches rows whose companyId is NULL. Only the first match is returned,
        // or null when none exists.
        if (companyId == 0) {
            condition = "groupId = " + String.valueOf(groupId) + " and ownerId = " + MyApplication.getApplication().getUserId_2() + " and companyId is NULL";
        } else {
            condition = "groupId = " + String.valueOf(groupId) + " and ownerId = " + MyApplication.getApplication().getUserId_2() + " and companyId = " + companyId;
        }
        List<QuanZiGroup> quanziList = DataSupport.where(condition).limit(1).find(QuanZiGroup.class);
        if (quanziList.size() > 0) {
            return quanziList.get(0);
        }
        return null;
    }
}
