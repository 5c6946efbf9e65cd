/*
 * List row model for contacts that either wraps a QuanziUser or describes a fixed entry by icon
 * resource, name, type and index.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.support.annotation.NonNull;

import cn.com.peltevel.fiberhome.database.QuanziUser;

public class ContactItem {
    public String name;
    public int type;
    public String index;
    public int resId;
    public String subName;
    public QuanziUser user; //用户对象

    public ContactItem(@NonNull QuanziUser user) {
        this.user = user;
        // User type 1 maps to row type 2 and every other user type to 1; name stays null in this
        // constructor.
        type = user.getType() == 1 ? 2 : 1;
        index = "";
        resId = 0;
    }

    public ContactItem(int resId, String name, int type, String index) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.resId = resId;
    }

    /**
     * subName is set only by this constructor.
     */
    public ContactItem(int resId, String name, String subName, int type, String index) {
        this.resId = resId;
        this.name = name;
        this.subName = subName;
        this.type = type;
        this.index = index;
    }
}
