/*
 * Admin navigation reply carrying the menu list, reusing Response146.MenuInfo for each entry.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 管理端导航栏
 */
public class UnionMenuResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Response146.MenuInfo> unionMenuList;
    }
}
