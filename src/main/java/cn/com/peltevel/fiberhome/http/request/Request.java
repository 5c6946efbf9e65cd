/*
 * Base type for the request bodies, giving each one a JSON form built from its own fields and an
 * optional path.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.util.GsonUtils;

public class Request {
    public Request() {
    }

    public String toJSONString() {
        // Passes the instance itself, so the runtime subclass's fields drive the output.
        return GsonUtils.toJson(this);
    }

    public String getPath(){
        // No request class here overrides this, so each one reports a null path.
        return null;
    }
}
