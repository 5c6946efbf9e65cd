/* Stand-in for okhttputils (com.zhy.http.okhttp.request.RequestCall): one built request, its timeouts, and its okhttp3 call. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private long readTimeOut, connTimeOut;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    public int getId() {
        // This is always 0 here. In okhttputils it is the id set on the builder with id(int),
        // which the callbacks get back.
        return 0;
    }

    /** The okhttp3 call, made on first use with this request's timeouts over the shared client. */
    public synchronized Call getCall() {
        if (call == null) {
            OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
            if (readTimeOut > 0 || connTimeOut > 0) {
                OkHttpClient.Builder b = client.newBuilder();
                if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                client = b.build();
            }
            call = client.newCall(request);
        }
        return call;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Response execute() throws IOException {
        return getCall().execute();
    }

    public void cancel() {
        getCall().cancel();
    }
}
