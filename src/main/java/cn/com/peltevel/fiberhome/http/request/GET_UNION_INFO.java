/*
 * Looks up one union by unionId, with companyType taken from the static field when the request is
 * built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;

public class GET_UNION_INFO extends Request
{
    public String msgId = "GET_UNION_INFO";

    public String unionId;
    public String companyType;

    /**
     * companyType is read at this moment only; later changes to the static field leave this
     * request unchanged.
     */
    public GET_UNION_INFO() {
        companyType = SubCompanyInfoListActivity.companyType;
    }

}
