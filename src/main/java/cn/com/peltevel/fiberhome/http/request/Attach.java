package cn.com.peltevel.fiberhome.http.request;

/**
 * Separate from ADD_PARTY_APPLY.Attach, which uses name instead of fileName.
 */
public class Attach
{
    public String content;
    /**
     * 附件路径
     */
    public String url;
    /**
     * 0 图片 1 地图 2 投票 3 语音 4文件 5 商城 6 签名 7 签到
     */
    public int    type;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 文件大小
     */
    public String fileSize;

}
