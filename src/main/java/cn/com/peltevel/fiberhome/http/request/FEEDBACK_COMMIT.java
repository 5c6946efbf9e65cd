/*
 * Submits feedback text with optional image links. userId is captured at construction, and type
 * defaults to 1, apart from the caller-chosen feedbackType.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.List;

public class FEEDBACK_COMMIT extends Request {

    public String msgId = "FEEDBACK_COMMIT";
    public String userId = MyApplication.getApplication().getUserId_2();
    public int type = 1;
    public int feedbackType;
    public String content;
    /**
     * 图片链接
     */
    public List<String> imageUrl;

}
