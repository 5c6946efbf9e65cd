/*
 * Request that saves a learning note with its attachments under SET_LEARNIN_NOTE; dele starts as
 * the string "0".
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;

import java.util.List;

public class RequestNotesAdd extends Request {
    public String msgId = "SET_LEARNIN_NOTE";

    /**
     * Read from the application once, when the object is constructed; later changes to the user id
     * do not reach this instance.
     */
    public String userId = MyApplication.getApplication().getUserId_2();
    public String dele = "0";
    public String newsId;
    public String noteId;
    public String notecontent;
    public List<Attachment> noteAttachList;

}
