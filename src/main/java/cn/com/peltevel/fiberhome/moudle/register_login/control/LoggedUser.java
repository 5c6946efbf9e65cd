/*
 * Login record that UserSession saves as JSON in preferences; identity is the account string
 * alone, so differences in password, company or avatar do not affect equality or hashing.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

import java.io.Serializable;

/**
 * Description:登陆的用户信息
 */
public class LoggedUser implements Serializable {
    public String      account;
    public String      password;
    public CompanyInfo companyInfo;
    public String      txpic;// 用户头像
    public boolean isClosed;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof LoggedUser) {
            LoggedUser loggedUser = (LoggedUser) obj;
            // A null account on the other object never matches, even when this account is null
            // too.
            if (loggedUser.account != null && loggedUser.account.equals(this.account)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return account == null ? 0 : account.hashCode();
    }
}
