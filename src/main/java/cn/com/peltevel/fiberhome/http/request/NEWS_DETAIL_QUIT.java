/*
 * Reports leaving a news detail with its objectId and the study time as a string, for the user
 * captured at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class NEWS_DETAIL_QUIT extends Request
{
    public String msgId = "NEWS_DETAIL_QUIT";
    public String userId = MyApplication.getApplication().getUserId_2();
    public String objectId;
    public String currentStudyTime;
}
