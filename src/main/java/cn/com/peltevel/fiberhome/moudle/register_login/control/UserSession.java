/*
 * Process-wide holder of the logged-in user and the previous user, persisted as JSON under the
 * preference keys "currentUser" and "lastUser". init(Context) has to run first: it restores both
 * users, points Servers at the stored company's addresses and installs the default permission
 * rules; until then context is unset for the preference writes. Each permission check delegates to
 * rolePermission, where every gate except addFriend needs company info plus an isfiberhome user
 * from MyApplication.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * Description:用户信息
 */
public class UserSession implements IRolePermission {
    private LoggedUser currentUser;
    /**
     * 角色权限
     */
    private IRolePermission rolePermission;

    private LoggedUser lastUser;// 之前登陆的用户.
    private static UserSession session;

    private Context context;

    private UserSession() {

    }

    /**
     * Lazily creates the single instance under a class-wide lock, so concurrent first calls share
     * one object.
     */
    public static UserSession session() {
        synchronized (UserSession.class) {
            if (session == null) {
                session = new UserSession();
            }
        }

        return session;
    }

    public void init(Context context) {
        this.context = context;
        String str = PreferenceUtils.getPrefString(context,
                "currentUser", "");
        if (!TextUtils.isEmpty(str)) {
            currentUser = GsonUtils.fromJson(str, LoggedUser.class);
        }
        str = PreferenceUtils.getPrefString(context,
                "lastUser", "");
        if (!TextUtils.isEmpty(str)) {
            lastUser = GsonUtils.fromJson(str, LoggedUser.class);
        }
        // Servers are reconfigured only when the restored current user carries company info.
        final CompanyInfo companyInfo = getCompanyInfo();
        if (companyInfo != null) {
            Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname, false);
        }
        // 权限管理
        session().setRolePermission(new IRolePermission() {

            @Override
            public boolean addFriend() {
                return true;
            }

            // This gate and the three below require isCompanyMember, evaluated on every call, so
            // they follow later login changes; addFriend above is unconditional.
            @Override
            public boolean enterCompany() {
                if (isCompanyMember()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean enterBusQZ() {
                if (isCompanyMember()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean createWorkQZ() {
                if (isCompanyMember()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean enterMagazine() {
                if (isCompanyMember()) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setRolePermission(IRolePermission rolePermission) {
        this.rolePermission = rolePermission;
    }

    /**
     * Each gate falls back to true when no rolePermission is set, so before init everything is
     * allowed.
     */
    @Override
    public boolean addFriend() {
        return rolePermission != null ? rolePermission.addFriend() : true;
    }

    @Override
    public boolean enterCompany() {
        return rolePermission != null ? rolePermission.enterCompany() : true;
    }

    @Override
    public boolean enterBusQZ() {
        return rolePermission != null ? rolePermission.enterBusQZ() : true;
    }

    @Override
    public boolean createWorkQZ() {
        return rolePermission != null ? rolePermission.createWorkQZ() : true;
    }

    @Override
    public boolean enterMagazine() {
        return rolePermission != null ? rolePermission.enterMagazine() : true;
    }

    public CompanyInfo getCompanyInfo() {
        return currentUser != null ? currentUser.companyInfo : null;
    }

    public boolean hasCompanyInfo() {
        return currentUser != null && currentUser.companyInfo != null;
    }

    /**
     * True only with stored company info and an application UserInfo whose isfiberhome flag is
     * set; if either is missing the result is false.
     */
    private boolean isCompanyMember() {
        UserInfo info = MyApplication.getApplication().getUserInfo();
        return getCompanyInfo() != null && info != null && info.isfiberhome;
    }

    /**
     * 设置当前登陆的用户
     */
    public void setCurrentUser(LoggedUser loggedUser) {
        // Keeps the outgoing user so it can become lastUser; the new user is saved on every call,
        // including a logout with null.
        LoggedUser middleUser = currentUser;
        UserSession.session().currentUser = loggedUser;
        // 存sp中
        PreferenceUtils.setPrefString(context, "currentUser", GsonUtils.toJson(currentUser));

        // lastUser changes only when switching between two non-null users with different accounts
        // (see LoggedUser.equals); a logout or a re-login of the same account keeps the old
        // lastUser.
        if (loggedUser != null && middleUser != null && !loggedUser.equals(middleUser)) {
            lastUser = middleUser;
            if (lastUser != null) {
                PreferenceUtils.setPrefString(context, "lastUser", GsonUtils.toJson(lastUser));
            }
        }
    }

    /**
     * Company id as decimal text, e.g. id 42 gives "42"; null when there is no company.
     */
    public String getCompanyId() {
        return getCompanyInfo() != null ? ("" + getCompanyInfo().id) : null;
    }

    /**
     * Returns 0 when there is no company, which cannot be told apart from a real id of 0.
     */
    public long getCompanyIdInt() {
        return getCompanyInfo() != null ? getCompanyInfo().id : 0;
    }

    /**
     * 判断是否可进入该公司
     */
    public boolean canEnterCompany(String companyId) {
        // A null target always passes; otherwise the ids must match as strings, so a user without
        // a company passes only for null.
        String myCompanyId = getCompanyId();
        return companyId == null || companyId.equals(myCompanyId);
    }

    /**
     * 删除前一个用户的记录
     */
    public void removeLastUser() {
        lastUser = null;
        // Clears both the field and the preference key, so a later init won't restore it.
        PreferenceUtils.removeSpKey(context, "lastUser");
    }

    /**
     * 获得当前用户
     */
    public LoggedUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Updates the avatar in place and re-saves the whole user; does nothing when nobody is logged
     * in.
     */
    public void setCurrentUserPic(String pic) {
        if (currentUser != null) {
            currentUser.txpic = pic;
            PreferenceUtils.setPrefString(context, "currentUser", GsonUtils.toJson(currentUser));
        }
    }

    /**
     * 获取前一个用户
     */
    public LoggedUser getLastUser() {
        return lastUser;
    }
}
