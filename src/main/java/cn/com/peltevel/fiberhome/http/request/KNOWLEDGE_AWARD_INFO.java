/*
 * Carries the fixed msgId and the current user's id, read from the application on creation.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 知识双量的广播
 */

public class KNOWLEDGE_AWARD_INFO extends Request
{
    public String msgId = "KNOWLEDGE_AWARD_INFO";
    public String userId = MyApplication.getApplication().getUserId_2();
}
