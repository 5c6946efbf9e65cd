/*
 * Callbacks for one uploaded attachment, a batch of attachments, or a failure.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachInfo;

import java.util.List;

public interface UploadCallBacks{
    void success(AttachInfo attachInfo);//成功回调
    void success(List<AttachInfo> attachInfos);
    void error();//失败回调
}
