package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

import java.util.Map;

/**
 * 协助处理发送端的扩展字段
 *
 */
public class SenderExtensionHelper {

    /**
     * 获取用户的头像
     */
    public static String getAvatar(Map<String, Object> ext) {
        // A missing map or key gives an empty string, not null. The stored value must be a String.
        return ext != null && ext.get("avatar") != null ? (String) ext.get("avatar") : "";
    }


    /**
     * 获取用户的昵称
     */
    public static String getNick(Map<String, Object> ext) {
        return ext != null && ext.get("nick") != null ? (String) ext.get("nick") : "";
    }


    /**
     * 获取用户的等级
     */
    public static int getLevel(Map<String, Object> ext) {
        // A missing map or key gives 0. The stored value must be an Integer.
        return ext != null && ext.get("level") != null ? (int) ext.get("level") : 0;
    }


    /**
     * 获取用户的部门
     */
    public static String getSection(Map<String, Object> ext) {
        return ext != null && ext.get("section") != null ? (String) ext.get("section") : "";
    }


    /**
     * 获取用户是否为领导
     */
    public static boolean getSpecial(Map<String, Object> ext) {
        boolean isleader;
        if (ext != null && ext.get("isleader") != null) {
            // The value must be an Integer. Only 1 means leader; any other number, or a missing
            // entry, gives false.
            int isl = (int) ext.get("isleader");
            if (isl == 1) {
                isleader = true;
            } else {
                isleader = false;
            }
        } else {
            isleader = false;
        }
        return isleader;
    }

    /**
     * 加入头像字段
     *
     * @param ext    扩展字段map
     * @param avatar 头像地址
     */
    public static void setAvatar(Map<String, Object> ext, String avatar) {
        // The map must be non-null and writable. The key matches getAvatar.
        ext.put("avatar", avatar);
    }

    /**
     * 加入nick字段
     *
     * @param ext  扩展字段map
     * @param nick 昵称
     */
    public static void setNick(Map<String, Object> ext, String nick) {
        ext.put("nick", nick);
    }

    /**
     * 加入level字段
     *
     * @param ext   扩展字段map
     * @param level 等级
     */
    public static void setLevel(Map<String, Object> ext, int level) {
        ext.put("level", level);
    }

    /**
     * 加入用户所属部门
     *
     * @param ext     扩展字段map
     * @param section 部门
     */
    public static void setSection(Map<String, Object> ext, String section) {
        ext.put("section", section);
    }

    /**
     * 加入特殊身份
     *
     * @param ext     扩展字段map
     * @param special 1:代表领导
     */
    public static void setSpecial(Map<String, Object> ext, int special) {
        // Stored under "isleader" so getSpecial reads it back; 1 marks a leader.
        ext.put("isleader", special);
    }

}
