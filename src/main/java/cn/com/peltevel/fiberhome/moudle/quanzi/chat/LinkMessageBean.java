package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

/**
 * Plain data holder for a link message; every field is public.
 */
public class LinkMessageBean {
    public String title;// 标题
    public String url;// 消息链接地址

    public String digest;// 摘要
    public String imageUrl;// 消息中的图片地址
    public int type;//消息类型
}
