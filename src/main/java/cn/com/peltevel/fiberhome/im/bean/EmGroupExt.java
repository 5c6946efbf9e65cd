package cn.com.peltevel.fiberhome.im.bean;

/**
 * The JSON kept in an IM group's extension: the circle type (0, 1 bus, 2 work, 5 life) and avatar URL.
 */
public class EmGroupExt {
    private int type;
    private String avatar;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
