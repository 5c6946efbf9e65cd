/*
 * Saves an application of one applyType as a list of configId and value pairs. userId is taken
 * from the application at construction.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.List;

public class ApplySaveRequest extends Request {
    public String msgId = "SAVE_APPLY";
    public String userId = MyApplication.getApplication().getUserId_2();
    public int applyType;
    public List<Config> list;

    /**
     * Config is an inner, non-static class, so each instance must be created through an
     * ApplySaveRequest, as request.new Config().
     */
    public class Config {
        public int configId;
        public String value;
    }
}
