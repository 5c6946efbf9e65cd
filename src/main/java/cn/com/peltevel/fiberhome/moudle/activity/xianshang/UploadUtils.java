package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import cn.com.peltevel.fiberhome.util.MyHttpUtils;

/**
 * 同步提交（在上传回调的后台线程里调用）。
 */
public class UploadUtils {

    /**
     * 把 json 作为表单字段 text POST 到 url，返回应答正文；失败时返回 null。
     */
    public static Object setImgByStr(String url, String json) {
        MyHttpUtils.Response response = MyHttpUtils.postSync(url, json);
        return response != null && response.success ? response.result : null;
    }
}
