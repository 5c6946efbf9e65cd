/*
 * Yes/no feature gates; UserSession implements them by delegating to a replaceable instance.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

/**
 * Description:角色权限
 */
public interface IRolePermission {
    boolean addFriend();
    boolean enterCompany();
    boolean enterBusQZ();
    boolean createWorkQZ();
    boolean enterMagazine();
}
