/*
 * Carries a branchId string, with msgId preset to APP174 on construction.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 根据党组织ID查询学习子菜单
 */
public class Request174 extends Request {

    public String msgId = "APP174";
    public String branchId;

}
