/*
 * Wraps OkHttpUtils for the app's network calls: asynchronous form or JSON posts, blocking posts,
 * a Gson-parsed GET, and file downloads. Post requests get version, platform and token headers
 * from buildPostFormBuilder or buildPostStringBuilder. They can fall back to a disk cache keyed by
 * url + "#" + request text when there is no network or the call fails. Asynchronous calls are
 * recorded per Context in requestMap so that cancelRequests can stop them when a screen goes away.
 * The asynchronous posts and the Context-taking blocking posts also check the server code in a
 * successful response and log the user out through NewLoginActivity on codes 8 and 9.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.request.Request;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.opensource.cache.DiskLruCacheUtil;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 描述: 封装了okhttp的工具类
 */
public class MyHttpUtils {

    /**
     * Calls still in flight, per Context. addToContextStack fills it, removeContextRequest prunes
     * a call when it finishes, and cancelRequests cancels and drops a Context's list. A Context
     * stays a key until cancelRequests removes it, even when its list is empty.
     */
    private static Map<Context, List<RequestCall>> requestMap = new HashMap<>();
    private static DiskLruCacheUtil diskLruCacheUtil;

    /**
     * Receives the response body text, a cached copy, or null when the request fails, is cancelled
     * or there is no network. Callers must test for null themselves.
     */
    public interface RequestCallback {
        void success(String content);
    }

    /**
     * Result of the blocking postSync calls: success with the body text, or success false with a
     * short error message in result. Both fields keep their defaults (false, null) when an offline
     * cache lookup finds no entry.
     */
    public static class Response {
        public boolean success;
        public String result;
    }

    /**
     * Shortest form: caching is off, and through the chain below the no-network toast is shown.
     */
    public static RequestCall post(Context context, String url, String requestString,
            RequestCallback myCallback) {
        return post(false, context, url, requestString, myCallback);
    }

    /**
     * Serialises request with GsonUtils.toJson and sends it as the text form field; save turns the
     * disk cache on.
     */
    public static RequestCall post(boolean save, Context context, String url, Request request,
            RequestCallback myCallback) {
        return post(save, context, url, GsonUtils.toJson(request), myCallback);
    }

    /**
     * Uses the application Context, so the call is tracked and cancelled under the application
     * rather than under a screen.
     */
    public static RequestCall post(boolean save, String url, Request request,
            RequestCallback myCallback) {
        return post(save, MyApplication.getApplication(), url, GsonUtils.toJson(request),
                myCallback);
    }

    /**
     * Always passes showToast true to the full post method.
     */
    public static RequestCall post(boolean save, Context context, String url, String requestString,
            RequestCallback myCallback) {
        return post(true, save, context, url, requestString, myCallback);
    }

    /**
     * DiskLruCacheUtil.open may leave the field null, which is why every reader checks for null
     * after calling this.
     */
    private static void initDiskCache() {
        diskLruCacheUtil = DiskLruCacheUtil.open(MyApplication.getApplication());
    }

    /**
     * Sends requestString as a raw JSON body instead of a form field. Otherwise it follows the
     * same offline, cache, logout-code and tracking steps as the form post below. Returns null
     * when no request was sent.
     */
    public static RequestCall postString(boolean showToast, boolean cache, Context context,
            String url, String requestString, RequestCallback myCallback) {
        if (VersionUtils.isDebugBuild()) {
            Log.e("youquNetwork", "post url: " + url + ",  ###  requestStr: " + requestString);
        }
        // Only cache-enabled calls open the cache, so calls made with cache false never create it.
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }

        RequestCall request = null;
        // With no network the request is never sent. A non-empty cached entry is delivered as the
        // result; otherwise the callback gets null. Either way null is returned, so the caller has
        // nothing to cancel.
        if (!NetUtils.hasNetwork(context)) {
            if (cache && diskLruCacheUtil != null) {
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        if (myCallback != null) {
                            myCallback.success(cacheInfo);
                        }
                        return null;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
            if (showToast) {
                ToastUtil.showShort(context, "网络异常");
            }
            if (myCallback != null) {
                myCallback.success(null);
            }
            return null;
        }
        PostStringBuilder stringBuilder = buildPostStringBuilder(url, requestString);
        request = stringBuilder.build();
        // Both connect and read time out after 30 seconds.
        request.connTimeOut(30000L).readTimeOut(30000L);

        // request is assigned twice, so it is not effectively final and cannot be captured by the
        // anonymous callback. This final copy is the one the callback removes from requestMap.
        final RequestCall httpCall = request;

        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A cancelled call reports null and skips the cache fallback. It is not removed
                // here, because cancelRequests clears the whole list itself.
                if (call.isCanceled()) {
                    // 取消请求，返回结果为null
                    myCallback.success(null);
                } else {
                    // A failed call that was not cancelled falls back to the cached copy for the
                    // same url and body. An old response is then delivered through the same
                    // success path as a fresh one.
                    if (cache && diskLruCacheUtil != null) {
                        InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                        if (mCacheSteam != null) {
                            String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                            if (!TextUtils.isEmpty(cacheInfo)) {
                                LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                                if (myCallback != null) {
                                    myCallback.success(cacheInfo);
                                    removeContextRequest(context, httpCall);
                                    return;
                                }
                            }
                        }
                    }
                    if (showToast) {
                        ToastUtil.showShort("网络异常");
                    }
                    myCallback.success(null);
                    removeContextRequest(context, httpCall);
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                if (VersionUtils.isDebugBuild()) {
                    Log.e("youquNetwork", "onResponse response: " + response);
                }
                // The caller sees the response before it is cached or checked for logout codes.
                myCallback.success(response);
                // The cache write runs on a background executor, so a read made right after this
                // callback may not see the new entry yet.
                if (cache) {
                    BGTaskExecutors.executors().postBg(new Runnable() {
                        @Override
                        public void run() {
                            if (diskLruCacheUtil != null) {
                                diskLruCacheUtil.write(url + "#" + requestString,
                                        new ByteArrayInputStream(response.getBytes()));
                            }
                        }
                    });
                }
                // 增加对token失效的处理
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                // Code 8 means the token is no longer valid and logs out with the server's
                // message. Code 9 means another device logged in. Other codes, and a null parse
                // result, pass through with no action.
                if (baseResponse != null) {
                    if (baseResponse.code == 8) {
                        // token 失效
                        NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                    } else if (baseResponse.code == 9) {
                        // 用户在其他设备上登录，当前用户被踢下线
                        NewLoginActivity.logoutByOther(context);

                    }
                }
                // Removing the finished call keeps requestMap limited to calls that can still be
                // cancelled.
                removeContextRequest(context, httpCall);
            }
        });
        // Registered after execute has started; from here cancelRequests(context) can stop it.
        addToContextStack(context, request);
        return request;
    }

    /**
     * Main asynchronous form post, with requestString in the text form field. It optionally opens
     * the disk cache, then checks the network and falls back to the cache or null if offline.
     * Otherwise it sends with 30-second timeouts. On success it delivers the body, caches it in
     * the background, checks logout codes and untracks the call. On failure it uses the cache if
     * allowed, else shows a toast and reports null.
     */
    public static RequestCall post(boolean showToast, boolean cache, Context context, String url,
            String requestString, RequestCallback myCallback) {
        if (VersionUtils.isDebugBuild()) {
            Log.e("youquNetwork", "post url: " + url + ",  ###  requestStr: " + requestString);
        }
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }

        RequestCall request = null;
        if (!NetUtils.hasNetwork(context)) {
            if (cache && diskLruCacheUtil != null) {
                InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                if (mCacheSteam != null) {
                    String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                        if (myCallback != null) {
                            myCallback.success(cacheInfo);
                        }
                        return null;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
            if (showToast) {
                ToastUtil.showShort(context, "网络异常");
            }
            if (myCallback != null) {
                myCallback.success(null);
            }
            return null;
        }
        PostFormBuilder formBuilder = buildPostFormBuilder(url);
        // The whole request travels as one form field named text; the common headers come from
        // buildPostFormBuilder.
        request = formBuilder.addParams("text", requestString).build();
        request.connTimeOut(30000L).readTimeOut(30000L);

        final RequestCall httpCall = request;

        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (call.isCanceled()) {
                    // 取消请求，返回结果为null
                    myCallback.success(null);
                } else {
                    if (cache && diskLruCacheUtil != null) {
                        InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                        if (mCacheSteam != null) {
                            String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                            if (!TextUtils.isEmpty(cacheInfo)) {
                                LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                                if (myCallback != null) {
                                    myCallback.success(cacheInfo);
                                    removeContextRequest(context, httpCall);
                                    return;
                                }
                            }
                        }
                    }
                    if (showToast) {
                        ToastUtil.showShort("网络异常");
                    }
                    myCallback.success(null);
                    removeContextRequest(context, httpCall);
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                if (VersionUtils.isDebugBuild()) {
                    Log.e("youquNetwork", "onResponse response: " + response);
                }
                myCallback.success(response);
                // Only calls made with cache true write the response, under exactly the key the
                // lookups above read.
                if (cache) {
                    BGTaskExecutors.executors().postBg(new Runnable() {
                        @Override
                        public void run() {
                            if (diskLruCacheUtil != null) {
                                diskLruCacheUtil.write(url + "#" + requestString,
                                        new ByteArrayInputStream(response.getBytes()));
                            }
                        }
                    });
                }
                // 增加对token失效的处理
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse != null) {
                    if (baseResponse.code == 8) {
                        // token 失效
                        NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                    } else if (baseResponse.code == 9) {
                        // 用户在其他设备上登录，当前用户被踢下线
                        NewLoginActivity.logoutByOther(context);

                    }
                }
                removeContextRequest(context, httpCall);
            }
        });
        addToContextStack(context, request);
        return request;
    }

    /**
     * Cache-then-network: a non-empty cached entry is delivered at once, and the request is still
     * sent. The callback can therefore run twice: first with the stored copy, then with the fresh
     * body, or with null or the cache again on failure. No network check is made and no timeouts
     * are set here.
     */
    public static RequestCall postCache(Context context, String url, String requestString,
            RequestCallback myCallback) {
        if (diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (diskLruCacheUtil != null) {
            InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
            if (mCacheSteam != null) {
                String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                if (!TextUtils.isEmpty(cacheInfo)) {
                    LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                    if (myCallback != null) {
                        myCallback.success(cacheInfo);
                    }
                }
            }
        }
        PostFormBuilder formBuilder = buildPostFormBuilder(url);
        // request is assigned only once, so unlike in the methods above the callback can capture
        // it directly.
        RequestCall request = formBuilder.addParams("text", requestString).build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (call.isCanceled()) {
                    // 取消请求，返回结果为null
                    LogUtil.d("myCallback");
                    myCallback.success(null);
                } else {
                    // The fallback here depends on no flag and runs whenever the cache object
                    // exists. The same cached copy can therefore reach the callback a second time.
                    if (diskLruCacheUtil != null) {
                        InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                        if (mCacheSteam != null) {
                            String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                            if (!TextUtils.isEmpty(cacheInfo)) {
                                LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                                if (myCallback != null) {
                                    myCallback.success(cacheInfo);
                                    removeContextRequest(context, request);
                                    return;
                                }
                            }
                        }
                    }

                    myCallback.success(null);
                    removeContextRequest(context, request);
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                myCallback.success(response);
                // Writes every successful response, since this method always uses the cache.
                BGTaskExecutors.executors().postBg(new Runnable() {
                    @Override
                    public void run() {
                        if (diskLruCacheUtil != null) {
                            diskLruCacheUtil.write(url + "#" + requestString,
                                    new ByteArrayInputStream(response.getBytes()));
                        }
                    }
                });

                // 增加对token失效的处理
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse != null) {
                    if (baseResponse.code == 8) {
                        // token 失效
                        NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                    } else if (baseResponse.code == 9) {
                        // 用户在其他设备上登录，当前用户被踢下线
                        NewLoginActivity.logoutByOther(context);

                    }
                }
                removeContextRequest(context, request);
            }
        });
        addToContextStack(context, request);
        return request;
    }


    /** 删除和移除request from map */
    private static void removeContextRequest(Context context, RequestCall httpHandler) {
        // Leaves an empty list under the Context when its last call finishes; only cancelRequests
        // drops the key.
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers != null) {
            sthHandlers.remove(httpHandler);
        }
    }

    /** add request to map */
    private static void addToContextStack(Context context, RequestCall httpHandler) {
        // Creates the list on the first call for a Context. The same call added twice would appear
        // twice.
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers == null) {
            sthHandlers = new ArrayList<RequestCall>();
            requestMap.put(context, sthHandlers);
        }
        sthHandlers.add(httpHandler);
    }

    /**
     * Cancels every tracked call for the Context and forgets the Context. This includes downloads
     * started through the Context-taking downloadFile. Calls started with the application Context
     * are reached only when the application Context is passed.
     */
    public static void cancelRequests(Context context) {
        List<RequestCall> sthHandlers = requestMap.get(context);
        if (sthHandlers != null) {
            for (RequestCall httpHandler : sthHandlers) {
                // A cancelled call that then fails reaches onError. There post and postString
                // report null to their callback.
                httpHandler.cancel();
            }
            sthHandlers.clear();
        }
        requestMap.remove(context);
    }


    /**
     * Blocking form post on the calling thread, with no network check, no cache and no logout-code
     * handling. An IOException leaves result null, which lands in the failure branch.
     */
    public static Response postSync(String url, Request request) {
        String requestString = GsonUtils.toJson(request);
        LogUtil.e(url + "?text=" + requestString);
        Response response = new Response();
        okhttp3.Response result = null;
        try {
            result = buildPostFormBuilder(url)
                    .addParams("text", requestString)
                    .build().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccessful()) {
            response.success = true;
            try {
                // If reading the body throws, success stays true and result stays null.
                response.result = result.body().string();
                LogUtil.e(response.result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            response.success = false;
            response.result = "请求异常";
            if (result != null) {
                // Closes the unsuccessful response's body; the successful branch consumes and
                // closes it through string().
                result.body().close();
            }
        }
        return response;
    }

    /**
     * 下载文件
     *
     * @param saveContext   缓存callback的上下文，便于注销时统一结束请求(某些页面可能会在请求未返回时退出，退出时需要结束某些下载请求)
     * @param fileUrl       下载文件的url
     * @param myFileCallBak 下载后的回调
     */
    public static RequestCall downloadFile(Context saveContext, String fileUrl,
            FileCallBack myFileCallBak) {
        // Starts an asynchronous GET whose body myFileCallBak handles, and tracks it under
        // saveContext. An illegal or rejected URL calls onError with a null call, a null exception
        // and id 0, and null is returned.
        RequestCall httpRequest = null;
        if (!isFileUrlLegal(fileUrl)) {
            if (myFileCallBak != null) {
                myFileCallBak.onError(null, null, 0);
            }
        } else {
            try {
                // Asking for identity encoding keeps the server from compressing the body, so the
                // bytes received are the file's own bytes.
                httpRequest = OkHttpUtils.get()
                        .addHeader("Accept-Encoding", "identity")
                        .url(fileUrl)
                        .build();
                httpRequest.execute(myFileCallBak);
                // The download is not removed from requestMap when it ends; it stays until
                // cancelRequests(saveContext).
                addToContextStack(saveContext, httpRequest);
            } catch (IllegalArgumentException e) {
                if (myFileCallBak != null) {
                    myFileCallBak.onError(null, null, 0);
                }
                e.printStackTrace();
                httpRequest = null;
            }
        }
        return httpRequest;
    }


    /**
     * 下载文件
     *
     * @param fileUrl       下载文件的url
     * @param myFileCallBak 下载后的回调
     */
    public static RequestCall downloadFile(final String fileUrl, final FileCallBack myFileCallBak) {
        // Same download without tracking, so cancelRequests cannot stop it; the returned
        // RequestCall is the only handle.
        RequestCall httpRequest = null;
        if (!isFileUrlLegal(fileUrl)) {
            if (myFileCallBak != null) {
                myFileCallBak.onError(null, null, 0);
            }
        } else {
            try {
                httpRequest = OkHttpUtils.get()
                        .addHeader("Accept-Encoding", "identity")
                        .url(fileUrl)
                        .build();
                httpRequest.execute(myFileCallBak);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (myFileCallBak != null) {
                    myFileCallBak.onError(null, null, 0);
                }
                httpRequest = null;
            }
        }
        return httpRequest;
    }

    private static boolean isFileUrlLegal(String fileUrl) {
        return !MyTextUtils.isEmpty(fileUrl) && fileUrl.toLowerCase().startsWith("http");
    }

    /**
     * Same as the Request overload, with the body text already serialised.
     */
    public static Response postSync(String url, String requestString) {
        LogUtil.e(url + "?text=" + requestString);
        Response response = new Response();
        okhttp3.Response result = null;
        try {
            result = buildPostFormBuilder(url)
                    .addParams("text", requestString)
                    .build().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccessful()) {
            response.success = true;
            try {
                response.result = result.body().string();
                LogUtil.e(response.result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            response.success = false;
            response.result = "请求异常";
            if (result != null) {
                result.body().close();
            }
        }
        return response;
    }

    /**
     * Blocking form post with an offline cache fallback and logout-code handling. It reads the
     * cache only when there is no network and never writes it. Hits therefore depend on entries
     * written by the asynchronous posts.
     */
    public static Response postSync(boolean cache, final Context context, String url, Request request) {
        final String requestString = GsonUtils.toJson(request);
        final Response response = new Response();
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context)) {
            // Offline outcomes: with cache on, a non-empty entry gives success with the cached
            // text, and an empty entry gives the 网络环境异常 failure. No entry, or no cache object,
            // leaves the defaults success false and result null. With cache off the result is the
            // 网络环境异常 failure.
            if (cache) {
                if (diskLruCacheUtil != null) {
                    InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                    if (mCacheSteam != null) {
                        String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                            response.success = true;
                            response.result = cacheInfo;
                        } else {
                            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
                            response.success = false;
                            response.result = "网络环境异常";
                        }
                    }
                }
            } else {
                LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
                response.success = false;
                response.result = "网络环境异常";
            }
        } else {
            okhttp3.Response result = null;
            try {
                // Any IOException leaves result null and lands in the failure branch with 请求异常.
                result = buildPostFormBuilder(url)
                        .addParams("text", requestString)
                        .build().execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result != null && result.isSuccessful()) {
                response.success = true;
                try {
                    response.result = result.body().string();
                    // Logout codes are checked only when the HTTP status was successful and the
                    // body was read; 8 and 9 mean the same as in the asynchronous posts.
                    final BaseResponse baseResponse = GsonUtils.fromJson(response.result, BaseResponse.class);
                    if (baseResponse != null) {
                        if (baseResponse.code == 8) {
                            // token 失效
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // token 失效
                                    NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                                }
                            });
                        } else if (baseResponse.code == 9) {
                            // 用户在其他设备上登录，当前用户被踢下线
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutByOther(context);

                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body that cannot be read turns the HTTP success into a failure.
                    response.success = false;
                    response.result = "请求异常";
                }
            } else {
                response.success = false;
                response.result = "请求异常";
            }
            // The body is closed for every response, including after string() has already read it.
            if (result != null) {
                result.body().close();
            }
        }
        return response;
    }

    /**
     * Same as the Request overload, but the body text is given directly and used unchanged in the
     * cache key.
     */
    public static Response postSync(boolean cache, final Context context, String url, String requestString) {
        final Response response = new Response();
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context)) {
            if (cache) {
                if (diskLruCacheUtil != null) {
                    InputStream mCacheSteam = diskLruCacheUtil.read(url + "#" + requestString);
                    if (mCacheSteam != null) {
                        String cacheInfo = BaseUtils.inputStreamToString(mCacheSteam);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            LogUtil.d("MyHttpUtils 使用缓存:" + cacheInfo);
                            response.success = true;
                            response.result = cacheInfo;
                        } else {
                            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
                            response.success = false;
                            response.result = "网络环境异常";
                        }
                    }
                }
            } else {
                LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestString + "]");
                response.success = false;
                response.result = "网络环境异常";
            }
        } else {
            okhttp3.Response result = null;
            try {
                result = buildPostFormBuilder(url)

                        .addParams("text", requestString)
                        .build().execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result != null && result.isSuccessful()) {
                response.success = true;
                try {
                    response.result = result.body().string();
                    final BaseResponse baseResponse = GsonUtils.fromJson(response.result, BaseResponse.class);
                    if (baseResponse != null) {
                        if (baseResponse.code == 8) {
                            // token 失效
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // token 失效
                                    NewLoginActivity.logoutTokenExpired(context, baseResponse.message);
                                }
                            });
                        } else if (baseResponse.code == 9) {
                            // 用户在其他设备上登录，当前用户被踢下线
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutByOther(context);

                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    response.success = false;
                    response.result = "请求异常";
                }
            } else {
                response.success = false;
                response.result = "请求异常";
            }
            if (result != null) {
                result.body().close();
            }
        }
        return response;
    }

    /**
     * Every form post is built here, so all of them carry the three YQ headers. The values are
     * read at build time: a request built before login carries an empty token.
     */
    private static PostFormBuilder buildPostFormBuilder(String url) {
        PostFormBuilder formBuilder = OkHttpUtils.post()
                .url(url);
        // 统一增加header参数
        formBuilder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
        formBuilder.addHeader("YQ-Platform", "android");
        String userToken = MyApplication.getApplication().getUserToken();
        // A null or empty token becomes an empty string, so the header is still sent.
        userToken = TextUtils.isEmpty(userToken) ? "" : userToken;
        formBuilder.addHeader("YQ-Token", userToken);
        return formBuilder;
    }

    /**
     * JSON counterpart of buildPostFormBuilder: the same headers, with requestStr as the whole
     * UTF-8 JSON body.
     */
    private static PostStringBuilder buildPostStringBuilder(String url,String requestStr) {
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url).content(requestStr).mediaType(
                MediaType.parse("application/json; charset=utf-8"));

        // 统一增加header参数
        postStringBuilder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
        postStringBuilder.addHeader("YQ-Platform", "android");
        String userToken = MyApplication.getApplication().getUserToken();
        userToken = TextUtils.isEmpty(userToken) ? "" : userToken;
        postStringBuilder.addHeader("YQ-Token", userToken);
        return postStringBuilder;
    }

    /**
     * Typed counterpart of RequestCallback for get; receives the parsed object, or null on
     * failure.
     */
    public interface SucessCallback<T> {
        void success(T content);
    }

    /**
     * Defaults showToast to true.
     */
    public static <T> RequestCall get(String url, String requestString, final Class<T> clazz, final SucessCallback myCallback) {
        return get(true, url, requestString, clazz, myCallback);
    }

    /**
     * GET whose body is parsed with Gson into clazz. Unlike the posts, it adds no YQ headers, has
     * no cache and no network check, and is not tracked in requestMap, so cancelRequests cannot
     * stop it.
     */
    public static <T> RequestCall get(final boolean showToast, String url, final String requestString, final Class<T> clazz, final SucessCallback myCallback) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        // An empty requestString sends the bare url; otherwise the text goes as the text query
        // parameter.
        if (!TextUtils.isEmpty(requestString)) {
            builder.addParams("text", requestString);
        }
        RequestCall request = builder.build();
        request.execute(new Callback<T>() {
            @Override
            public T parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                // Parsing runs inside the library's response handling, so a parse failure arrives
                // through onError rather than being thrown to the caller.
                return GsonUtils.fromJson(response.body().string(), clazz);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The callback gets null first. The toast is skipped for cancelled calls and when
                // showToast is false.
                myCallback.success(null);
                if (!call.isCanceled()) {
                    if (showToast) {
                        ToastUtil.showShort("网络异常");
                    }
                }
            }

            @Override
            public void onResponse(T response, int id) {
                myCallback.success(response);
            }
        });
        return request;
    }

    /**
     * Reads a cache entry by its full key, which the caller must build as url + "#" + request
     * text. It does not open the cache, so it returns null until a cache-enabled call has run, and
     * also when the key has no entry.
     */
    public static String getRespFromCache(String request) {
        String s = null;
        if (diskLruCacheUtil != null) {
            InputStream cacheSteam = diskLruCacheUtil.read(request);
            if (cacheSteam != null) {
                s = BaseUtils.inputStreamToString(cacheSteam);
            }
        }
        return s;
    }
}
