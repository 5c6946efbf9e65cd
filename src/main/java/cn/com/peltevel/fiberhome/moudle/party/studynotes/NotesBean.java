/*
 * Serializable note record passed between the note screens as the "notes" Bundle extra; it carries
 * the note text, attachments, ids and the linked news item.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;

public class NotesBean implements Serializable{
    public String newsId;
    public String noteId;
    public String last_update_date;
    public String create_date;
    public ArrayList<Attachment> noteAttachList;
    public String notecontent;
    public NewInfo noteNewsActivity;
}
