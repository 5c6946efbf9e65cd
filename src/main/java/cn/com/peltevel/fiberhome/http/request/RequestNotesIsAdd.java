/*
 * Looks up the current user's learning notes for one newsId; userId is captured when the object is
 * built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class RequestNotesIsAdd extends Request {
    public String msgId = "LEARNIN_NOTE_LIST_USERID_ACTIVITID";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String newsId;
}
