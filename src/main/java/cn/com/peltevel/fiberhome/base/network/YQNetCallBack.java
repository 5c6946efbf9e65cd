package cn.com.peltevel.fiberhome.base.network;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callbacks of a YQNetWork call. parse runs on a pool thread, the others on the main thread.
 * By default the reply is read as the response class given as this callback's type argument
 * (BaseResponse when there is none).
 */
public class YQNetCallBack<T extends BaseResponse> {

    @SuppressWarnings("unchecked")
    public T parse(String jsonStr) {
        return (T) GsonUtils.fromJson(jsonStr, (Class<? extends BaseResponse>) responseClass());
    }

    private Class<?> responseClass() {
        for (Class<?> c = getClass(); c != null && c != YQNetCallBack.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == YQNetCallBack.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        return BaseResponse.class;
    }

    public void onSuccess(T result) {
    }

    public void onError(int code, String message) {
    }

    public void onFinish() {
    }

    public void onCacheback(T result) {
    }
}
