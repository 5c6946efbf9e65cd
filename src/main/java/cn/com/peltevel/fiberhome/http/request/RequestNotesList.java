/*
 * Lists the learning notes of the user whose id the application holds when this object is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class RequestNotesList extends Request {
    public String msgId = "LEARNIN_NOTE_LIST_USERID";

    public String userId = MyApplication.getApplication().getUserId_2();

}
