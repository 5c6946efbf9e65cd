/*
 * msgId has no default, so the caller picks the operation. userId is captured at construction, and
 * index starts at 0.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * desc == 党建要闻接口
 */

public class PARTY_NEWS_LIST extends Request
{
    public String msgId;
    public String userId = MyApplication.getApplication().getUserId_2();
    public String updataDate;
    public int index;
    public String keyword;
}
