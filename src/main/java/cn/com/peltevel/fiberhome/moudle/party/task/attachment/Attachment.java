/*
 * Holds one task attachment as a type code plus a details object, and turns it into a request
 * Attach. Types 1 and 2 are linked items sent by id and title, and types 3 to 5 are files sent by
 * URL, name and size. Other codes carry only content and type, and with no details the Attach
 * comes back empty.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import cn.com.peltevel.fiberhome.http.request.Attach;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.Serializable;

public class Attachment implements Serializable {
    public int width;

    public int height;
    public int type;

    public String attachId;
    public String content;
    public AttachInfo newsActivity;

    public Attachment() {
    }

    /**
     * Copies the NewInfo into an AttachInfo by writing it to JSON and parsing it back, so fields
     * with matching JSON names carry over.
     */
    public Attachment(int type, NewInfo newInfo) {
        this.type = type;
        String newInfoJsonStr = GsonUtils.toJson(newInfo);
        this.newsActivity = GsonUtils.fromJson(newInfoJsonStr, AttachInfo.class);
    }

    public Attach getAttach() {
        Attach attach = new Attach();
        if (newsActivity != null) {
            if (type == 1
                    || type == 2) {
                attach.url = newsActivity.id;
                attach.fileName = newsActivity.title;
            } else if (type >= 3 && type <= 5) {
                attach.url = newsActivity.fileUrl;
                attach.fileName = newsActivity.fileName;
                attach.fileSize = newsActivity.fileSize;
            }
            attach.content = newsActivity.content;
            attach.type = type;
        }
        return attach;
    }


    @Override
    public boolean equals(Object o) {
        // Two attachments match when their types and details are equal; with no details this falls
        // back to identity.
        if (o == this) {
            return true;
        } else if (o instanceof Attachment) {
            Attachment neighbor = (Attachment) o;
            if (newsActivity != null) {
                return neighbor.type == type && newsActivity.equals(neighbor.newsActivity);
            }
        }
        return super.equals(o);
    }
}
