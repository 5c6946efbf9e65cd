package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import com.hyphenate.exceptions.HyphenateException;

/**
 * Maps Hyphenate group error codes 600 to 605 to messages shown to the user.
 */
public class HandleEmError {


   /* 600 群ID不合法 Invalid group ID
    601 群已存在或已加入 Group has been existed or joined
    602 非群组成员 You are not a group's member
    603 权限不足，操作群组需要有相应权限 You don't have the permission to operate
    604 群组成员数已满 Members limit reached
    605 群组不存在 Group does not exist
*/
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_ALREADY_JOINED = 601;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int GROUP_MEMBERS_FULL = 604;
    public static final int GROUP_NOT_EXIST = 605;

    /**
     * A null exception or any code outside 600 to 605 gives an empty string, so callers need their
     * own fallback text.
     */
    public static String getErrDesc(HyphenateException exception){
        if(null == exception) return "";
        String strResult = "";
        switch (exception.getErrorCode()){
            case GROUP_INVALID_ID:strResult = "圈子ID无效"; break;
            case GROUP_ALREADY_JOINED:strResult = "你已经加入过该圈子"; break;
            case GROUP_NOT_JOINED:strResult = "你没有加入该圈子"; break;
            case GROUP_PERMISSION_DENIED:strResult = "你没权限操作"; break;
            case GROUP_MEMBERS_FULL:strResult = "圈子成员数已满"; break;
            case GROUP_NOT_EXIST:strResult = "圈子不存在"; break;
        }
        return  strResult;
    }

}
