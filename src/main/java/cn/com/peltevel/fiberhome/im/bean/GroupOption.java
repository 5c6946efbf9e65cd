package cn.com.peltevel.fiberhome.im.bean;

import com.hyphenate.chat.EMGroupManager;

import java.io.Serializable;

/**
 * What the create-circle steps collect (name, local avatar path, type, description, style) before
 * the members are picked.
 */
public class GroupOption implements Serializable {
    private String name;
    private String avatar;
    private int type;
    private String desc;
    private EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public EMGroupManager.EMGroupStyle getStyle() {
        return style;
    }

    public void setStyle(EMGroupManager.EMGroupStyle style) {
        this.style = style;
    }

    /** Joining a public circle that needs the owner's approval. */
    public boolean isInviteNeedConfirm() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
    }
}
