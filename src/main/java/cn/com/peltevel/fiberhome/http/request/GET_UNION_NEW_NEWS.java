/*
 * Paged news request. The constructor fills userId, department and companyType as GET_UNION_BANNER
 * does, and the caller sets index, which starts at 0.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;

public class GET_UNION_NEW_NEWS extends Request
{
    public String msgId = "GET_UNION_NEW_NEWS";
    public String department;
    public String userId;
    public String companyType;
    public int index;

    /**
     * companyType is read once here, so reassigning the static field later does not update this
     * request.
     */
    public GET_UNION_NEW_NEWS() {
        userId = MyApplication.getApplication().getUserId_2();
        companyType = SubCompanyInfoListActivity.companyType;
        department = MyApplication.getApplication().getDepartment();
    }
}
