/*
 * Holds a file attachment's URL, name and size on top of NewInfo, whose content field two of the
 * constructors also fill. Two instances with the same non-empty URL count as equal, whatever their
 * name or size.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.http.response.NewInfo;

public class AttachInfo extends NewInfo {
    public String fileUrl;
    public String fileName;
    public String fileSize;

    public AttachInfo(String fileUrl, String fileName, String fileSize, String content) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.content = content;
    }

    public AttachInfo(String fileUrl, String content) {
        this.fileUrl = fileUrl;
        this.content = content;
    }

    public AttachInfo(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof AttachInfo) {
            AttachInfo c = (AttachInfo) o;
            // With a null or empty own URL, or with o not an AttachInfo, the check falls back to
            // NewInfo.equals. The URL comparison applies only when this side's URL is set.
            if (!TextUtils.isEmpty(fileUrl)) {
                return this.fileUrl.equals(c.fileUrl);
            }
        }
        return super.equals(o);
    }
}
