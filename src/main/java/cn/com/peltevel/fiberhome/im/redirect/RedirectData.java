/*
 * Holds one row of the redirect picker list: layoutType, one of the five TYPE_ constants, says
 * which kind of row it is and which public fields apply. In the contacts screen, title rows use
 * title and titleImgSrc, divider rows use title, and contact rows use quanziUser.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;

import com.hyphenate.chat.EMGroup;

public class RedirectData {

    public static final int TYPE_CONTACT = 1;

    public static final int TYPE_DIVIDER_GROUP = 2;

    public static final int TYPE_TITLE = 3;

    public static final int TYPE_GROUP = 4;

    public static final int TYPE_CONVERSATION = 5;

    public int layoutType;

    public String title;

    public int titleImgSrc;

    public QuanZiGroup quanZiGroup;

    public EMGroup group;

    public QuanziUser quanziUser;

    public EmConversationWrapper wrapper;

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
