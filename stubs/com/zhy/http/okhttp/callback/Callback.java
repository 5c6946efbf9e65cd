/* Stand-in for okhttputils (com.zhy.http.okhttp.callback.Callback): what a request reports, on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Called before the request goes out. */
    public void onBefore(Request request, int id) {
        android.util.Log.d("OkHttpUtils", "request " + request.url());
    }

    /** Called after onResponse or onError. */
    public void onAfter(int id) {
        android.util.Log.d("OkHttpUtils", "request " + id + " done");
    }

    /** Download progress, 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
        android.util.Log.v("OkHttpUtils", "progress " + progress + " of " + total);
    }

    /** Runs on the network thread and turns the successful response into T. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
