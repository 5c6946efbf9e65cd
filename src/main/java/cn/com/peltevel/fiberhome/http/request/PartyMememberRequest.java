/*
 * Lists other members' payments for activity id, paged by index and pagesize. All three int fields
 * start at 0, and userId is read at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class PartyMememberRequest extends Request
{
    public String    msgId = "GET_OTHER_PAY_LIST";
    public String    userId = MyApplication.getApplication().getUserId_2();
    /**
     * 活动Id
     */
    public int       id;
    /**
     * 刷新时之前最大pay Id
     */
    public int       index;
    public int       pagesize;
}
