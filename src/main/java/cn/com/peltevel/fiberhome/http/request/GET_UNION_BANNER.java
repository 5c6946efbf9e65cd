/*
 * Banner request whose constructor fills userId and department from the application, and
 * companyType from a static field of SubCompanyInfoListActivity.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;

public class GET_UNION_BANNER extends Request
{
    public String msgId = "GET_UNION_BANNER";
    public String department;
    public String userId;
    public String companyType;

    /**
     * The values are read once here, so a later reassignment of the static companyType does not
     * reach an existing request; build a new one instead.
     */
    public GET_UNION_BANNER(){
        userId = MyApplication.getApplication().getUserId_2();
        companyType = SubCompanyInfoListActivity.companyType;
        department = MyApplication.getApplication().getDepartment();
    }

}
