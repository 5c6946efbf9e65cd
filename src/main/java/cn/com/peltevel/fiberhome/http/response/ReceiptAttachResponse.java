/*
 * Reply wrapping the attachments of a receipt as an ArrayList of the task Attachment type.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;

import java.util.ArrayList;

public class ReceiptAttachResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public ArrayList<Attachment> attachList;
    }
}
