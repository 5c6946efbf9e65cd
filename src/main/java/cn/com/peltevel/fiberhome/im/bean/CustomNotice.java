package cn.com.peltevel.fiberhome.im.bean;

import cn.com.peltevel.fiberhome.util.GsonUtils;

/**
 * The msg_custom_content of a notice message (local type 7), e.g. "X recalled a message".
 */
public class CustomNotice {
    private int type;
    private String content;

    public CustomNotice(int type, String content) {
        this.type = type;
        this.content = content;
    }

    /** Never null: content that does not parse gives an empty notice. */
    public static CustomNotice getNoticeBean(String json) {
        CustomNotice notice = null;
        try {
            notice = GsonUtils.fromJson(json, CustomNotice.class);
        } catch (Exception e) {
            notice = null;
        }
        return notice == null ? new CustomNotice(0, "") : notice;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
