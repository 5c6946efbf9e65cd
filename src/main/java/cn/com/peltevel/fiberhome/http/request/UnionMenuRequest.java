/*
 * Fetches union menus for menuId; userId and companyType are copied when the object is built, from
 * the application and from a static activity field.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;

/**
 * 工会相关业务 菜单接口
 */

public class UnionMenuRequest extends Request {
    private String msgId = "GET_UNION_MENU";
    public String userId = MyApplication.getApplication().getUserId_2();
    /**
     * Copied once; later changes to the static field do not reach this instance.
     */
    public String companyType = SubCompanyInfoListActivity.companyType;
    public long menuId;
}
