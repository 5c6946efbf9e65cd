/*
 * Holds one row of the redirect lists, with layoutType choosing the row kind. In the contacts
 * picker, title rows use title and titleImgSrc, divider rows use title, and contact rows use
 * quanziUser.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;

public class RedirectData {

    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_DIVIDER_GROUP = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_QUANZI = 4;

    public int layoutType; // TYPE_CONTACT/TYPE_DIVIDER_GROUP/TYPE_TITLE/TYPE_QUANZI
    public String title;
    public int titleImgSrc;
    public QuanziUser quanziUser;
    public QuanZiGroup quanZiGroup;
    public boolean showIcon;

    public RedirectData(int layoutType) {
        this.layoutType = layoutType;
    }

    public RedirectData(int layoutType, String title, int titleImgSrc) {
        this.layoutType = layoutType;
        this.title = title;
        this.titleImgSrc = titleImgSrc;
    }
}
