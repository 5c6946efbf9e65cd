package cn.com.peltevel.fiberhome.model;

/**
 * A news channel of the APP050 list (Response050.newsList): its id and name.
 */
public class ChannelItem {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + "]";
    }
}
