/*
 * Request to apply for an activity. msgId is fixed and userId is read from the application when
 * the object is created. The caller sets partyId, state, applyDate and the attachment list.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.List;

/**
 * 申请人申请参加活动
 */
public class ADD_PARTY_APPLY extends Request
{
    public String msgId = "ADD_PARTY_APPLY";
    public String userId = MyApplication.getApplication().getUserId_2();
    /**
     * 活动Id
     */
    public String partyId;
    /**
     * 是否线上答题，0：线上，1：线下
     */
    public int state;
    /**
     * 申请日期
     */
    public String applyDate;
    /**
     * 附件列表
     */
    public List<Attach> attachList;

    /**
     * A static nested class, so attachments can be built without an ADD_PARTY_APPLY instance.
     */
    public static class Attach
    {
        /**
         * 0 图片 1 地图 2 投票 3 语音 4文件 5 商城 6 签名 7 签到
         */
        public int type;
        /**
         * 附件路径
         */
        public String url;
        /**
         * 附件名称
         */
        public String name;

        /**
         * Stores the three values as given, with no check on type, url or name.
         */
        public Attach(int type, String url, String name)
        {
            this.type = type;
            this.url = url;
            this.name = name;
        }
    }

}
