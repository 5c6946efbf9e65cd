/*
 * Base callback for the stages of a request; every hook is empty, so callers override only the
 * ones they need.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;

public class ResponseCommonCallBack {

    public void onStart(){

    }

    /**
     * 不需要数据时的回调
     */
    public void onSuccess(){

    }

    /**
     * 需要响应数据时的回调
     */
    public void onSuccess(BaseResponse response){

    }
    public void onFail(){

    }
    public void onFinish(){

    }
}
