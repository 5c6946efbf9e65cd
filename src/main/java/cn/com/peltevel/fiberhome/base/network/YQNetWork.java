/*
 * Sends a Request, serialized to JSON, to a server through OkHttpUtils and can fall back to a
 * shared disk cache whose key is url + "#" + that JSON. Each instance keeps one target url, which
 * it takes either from a constructor or by joining its host with the Request's path before every
 * send. Asynchronous POST and GET calls are recorded in a static map keyed by their YQNetContext,
 * and each callback removes its own entry. Response text is parsed off the main thread by
 * netCallBack.parse and then sent to onSuccess or onError, followed by onFinish. Server codes 8
 * and 9 lead to a logout. postSyncRequest blocks the calling thread and returns the parsed object,
 * or null on failure.
 */
package cn.com.peltevel.fiberhome.base.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.request.Request;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VersionUtils;
import cn.com.peltevel.opensource.cache.DiskLruCacheUtil;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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
import okhttp3.Response;

/**
 * 网络接口请求
 */
public class YQNetWork {
    /**
     * Server result codes that the parsing paths act on: code 8 calls
     * NewLoginActivity.logoutTokenExpired with the server message, and code 9 calls
     * NewLoginActivity.logoutByOther, in both cases instead of showing a toast.
     */
    public static final int TOKEN_EXPIRED = 8;
    public static final int LOGIN_BY_OTHER = 9;

    /**
     * Code passed to onError when netCallBack.parse returns null, so callers can tell a body that
     * did not parse apart from a real server code.
     */
    public static final int CODE_INVALID_JSON = -100;

    /**
     * Shared by all instances and opened lazily by the first call on an instance with caching on,
     * so it stays null until then; getCacheResponse only reads from it if it is already open.
     */
    private static DiskLruCacheUtil diskLruCacheUtil;

    private static void initDiskCache() {
        diskLruCacheUtil = DiskLruCacheUtil.open(MyApplication.getApplication());
    }

    /**
     * Calls in flight, listed per context; a list is created on the first add, and its entry is
     * removed when the list empties, so contexts with no pending calls are not kept. Both
     * accessors synchronize on the class because every instance shares this static map.
     */
    private static Map<YQNetContext, List<RequestCall>> requestMap = new HashMap<>();

    /**
     * A call that is added twice appears twice in the list, and each removeContextRequest call
     * takes out only one of those entries.
     */
    private static synchronized void addToContextStack(YQNetContext context, RequestCall httpHandler) {
        List<RequestCall> stack = requestMap.get(context);
        if (stack == null) {
            stack = new ArrayList<>();
            requestMap.put(context, stack);
        }
        stack.add(httpHandler);
    }

    /**
     * Does nothing if the context has no list or the call is not in it.
     */
    private static synchronized void removeContextRequest(@NonNull YQNetContext context, RequestCall httpHandler) {
        List<RequestCall> stack = requestMap.get(context);
        if (stack != null) {
            stack.remove(httpHandler);
            if (stack.size() == 0) {
                requestMap.remove(context);
            }
        }
    }

    /**
     * requestCall holds only the latest asynchronous POST, because getRequest registers its call
     * in the map but never stores it here. url is either fixed by a constructor or rebuilt from
     * host on every call that takes a Request, and cache turns disk-cache reads and writes on or
     * off.
     */
    private YQNetContext context;
    private String host;
    private String url;
    private RequestCall requestCall;
    private boolean cache;

    /**
     * Constructors that take a host leave url null until makeUrlBeforePost builds it from a
     * Request path.
     */
    public YQNetWork(String host, @NonNull YQNetContext context) {
        this.host = host;
        this.context = context;
    }

    public YQNetWork(String host, boolean cache, @NonNull YQNetContext context) {
        this.host = host;
        this.context = context;
        this.cache = cache;
    }

    /**
     * With no host, makeUrlBeforePost never overwrites the url passed in here.
     */
    public YQNetWork(@NonNull YQNetContext context, String url, boolean cache) {
        this.context = context;
        this.cache = cache;
        this.url = url;
    }

    public YQNetWork(@NonNull YQNetContext context, String url) {
        this(context, url, false);
    }

    public static YQNetWork newIns(@NonNull YQNetContext context, String url) {
        return new YQNetWork(context, url);
    }

    public static YQNetWork newIns(@NonNull YQNetContext context, String url, boolean cache) {
        return new YQNetWork(context, url, cache);
    }

    /**
     * 取消当前网络请求
     */
    public void cancel() {
        // The call is removed from the map before it is cancelled, so a later callback's own
        // removal does nothing. Setting the field to null makes a repeated cancel a no-op.
        if (requestCall != null) {
            removeContextRequest(context, requestCall);
            requestCall.cancel();
            requestCall = null;
        }
    }

    /**
     * Defaults to showing toasts and sending the user token.
     */
    public void postRequest(Request request, YQNetCallBack netCallBack) {
        makeUrlBeforePost(request);
        postRequest(true, true, request.toJSONString(), netCallBack);
    }

    public void postRequest(boolean token, Request request, YQNetCallBack netCallBack) {
        makeUrlBeforePost(request);
        postRequest(true, token, request.toJSONString(), netCallBack);
    }

    public void postRequest(boolean showTip, boolean token, Request request, YQNetCallBack netCallBack) {
        makeUrlBeforePost(request);
        postRequest(showTip, token, request.toJSONString(), netCallBack);
    }

    /**
     * Sends the token but suppresses every toast.
     */
    public void postSilent(Request request, YQNetCallBack netCallBack) {
        makeUrlBeforePost(request);
        postRequest(false, true, request.toJSONString(), netCallBack);
    }

    private void makeUrlBeforePost(Request request) {
        String apiPath = request.getPath();
        if (!TextUtils.isEmpty(apiPath) && !TextUtils.isEmpty(host)) {
            if (host.endsWith("/")) {
                if (apiPath.startsWith("/")) {
                    apiPath = apiPath.replaceFirst("/", "");
                }
            } else {
                if (!apiPath.startsWith("/")) {
                    apiPath = "/" + apiPath;
                }
            }
            url = host + apiPath;
        }
    }

    /**
     * 先回调本地缓存数据，再以Post的方式请求服务器
     */
    public void getCacheAndPost(final Request request, final YQNetCallBack netCallBack) {
        // With caching on and an entry present, the cached body is parsed and passed to
        // onCacheback only if its code is 0, and the network POST is sent after that in every
        // case. A caller can therefore get onCacheback and then onSuccess for the same request.
        makeUrlBeforePost(request);
        final String requestStr = request.toJSONString();
        if (cache) {
            if (diskLruCacheUtil == null) {
                initDiskCache();
            }
            if (diskLruCacheUtil != null) {
                InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                if (is == null) {
                    postRequest(true, true, requestStr, netCallBack);
                } else {
                    final String responsestr = BaseUtils.inputStreamToString(is);
                    if (!TextUtils.isEmpty(responsestr)) {
                        // The network POST starts only in postForeground, so it waits until the
                        // cached body has been parsed.
                        BGTaskExecutors.executors().post(new AsyncRunnable<BaseResponse>() {
                            @Override
                            public void postForeground(BaseResponse result) {
                                if (result != null && result.code == 0) {
                                    netCallBack.onCacheback(result);
                                }
                                postRequest(true, true, requestStr, netCallBack);
                            }

                            @Override
                            public BaseResponse run() {
                                return netCallBack.parse(responsestr);
                            }
                        });
                    } else {
                        postRequest(true, true, requestStr, netCallBack);
                    }
                }
                // Stops the final postRequest below from sending a second request once one of the
                // cache branches has already posted.
                return;
            }
        }
        postRequest(true, true, requestStr, netCallBack);
    }

    private void postRequest(final boolean showTip, final boolean token, final String requestStr, final YQNetCallBack netCallBack) {
        if (VersionUtils.isDebugBuild()) {
            Log.e("youquNetwork", "postRequest url: " + url + ",  ###  requestStr: " + requestStr);
        }
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }

        // When there is no network, a cached body goes through the same parseResponse path as a
        // live response. Otherwise the caller gets onError with the fixed code 404, and a toast if
        // showTip is set.
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                if (is != null) {
                    String responsestr = BaseUtils.inputStreamToString(is);
                    if (!TextUtils.isEmpty(responsestr)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                        parseResponse(showTip, responsestr, netCallBack);
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                        return;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showTip) {
                ToastUtil.showShort(context.getYQContext(), "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onError(404, "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onFinish();
            }
        } else {
            // Adds the version header only when it is non-null and the token header only when a
            // token was asked for and is not empty. The whole request JSON is sent as the single
            // form field "text".
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            String version = MyApplication.getApplication().getVersion();
            if (version != null) {
                builder.addHeader("YQ-Version", version);
            }
            builder.addHeader("YQ-Platform", "android");
            if (token && !TextUtils.isEmpty(MyApplication.getApplication().getUserToken())) {
                String userToken = MyApplication.getApplication().getUserToken();
                if (userToken != null) {
                    builder.addHeader("YQ-Token", userToken);
                }
            }
            builder.addParams("text", requestStr);
            // This local variable hides the field; it is copied into the field after execute so
            // that cancel() can reach it.
            final RequestCall requestCall = builder.build();
            requestCall.connTimeOut(30000).readTimeOut(30000);
            requestCall.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Each callback first removes its call from the map, then drops the result if
                    // the context is no longer alive, so nothing is delivered to a dead context.
                    if (requestCall != null) {
                        removeContextRequest(context, requestCall);
                        if (!context.isAlive()) {
                            return;
                        }
                        // On a network failure with caching on, a stored body for the same key is
                        // used in place of the error.
                        if (cache && diskLruCacheUtil != null) {
                            InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                            if (is != null) {
                                String responsestr = BaseUtils.inputStreamToString(is);
                                if (!TextUtils.isEmpty(responsestr)) {
                                    LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                                    parseResponse(showTip, responsestr, netCallBack);
                                    if (netCallBack != null) {
                                        netCallBack.onFinish();
                                    }
                                    return;
                                }
                            }
                        }
                        // No toast is shown for the "Canceled" and "Socket closed" messages that
                        // OkHttp produces for a cancelled call, so cancel() does not show a
                        // network-error toast.
                        if (showTip && e.getMessage() != null && !"Canceled".equals(e.getMessage()) && !"Socket closed".equals(e.getMessage())) {
                            ToastUtil.showShort(context.getYQContext(), "网络异常");
                        }
                        if (netCallBack != null) {
                            netCallBack.onError(404, "网络异常");
                        }
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (requestCall != null) {
                        removeContextRequest(context, requestCall);
                        if (!context.isAlive()) {
                            return;
                        }
                        // The raw body is written to the cache before parsing, whatever code it
                        // carries.
                        if (cache) {
                            saveCacheInfo(response, requestStr);
                        }
                        parseResponse(showTip, response, netCallBack);
                    }
                }
            });
            // only header names are logged so the user token stays out of the log
            LogUtil.i("request header { " + requestCall.getRequest().headers().names() + "}");
            LogUtil.i("request[" + url + "#" + requestStr + "]");
            // Stored and registered after execute has started, so cancel() can remove it from the
            // map and stop it.
            this.requestCall = requestCall;
            addToContextStack(context, requestCall);
        }
    }

    /**
     * Serializes the request with GsonUtils.toJson, sends the token and shows no toast.
     */
    public <T extends BaseResponse> T postSyncRequest(Request request, Class<T> claz) {
        makeUrlBeforePost(request);
        return postSyncRequest(false, true, GsonUtils.toJson(request), claz);
    }

    /**
     * post的方式请求服务器
     *
     * @param claz       解析请求数据的类型
     */
    public <T extends BaseResponse> T postSyncRequest(final boolean showTip, final boolean token, final String requestStr, Class<T> claz) {
        if (VersionUtils.isDebugBuild()) {
            Log.e("youquNetwork", "postSyncRequest url: " + url + ",  ###  requestStr: " + requestStr);
        }
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        T response;
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                if (is != null) {
                    String responsestr = BaseUtils.inputStreamToString(is);
                    if (!TextUtils.isEmpty(responsestr)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                        response = GsonUtils.fromJson(responsestr, claz);
                        // On a cached body, only code 8 is acted on; every other code is returned
                        // without a toast.
                        if (response != null && response.code == YQNetWork.TOKEN_EXPIRED) {
                            final T cachedCopy = response;
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutTokenExpired(context.getYQContext(), cachedCopy.message);
                                }
                            });
                        }
                        return response;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showTip) {
                BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(context.getYQContext(), "网络异常");
                    }
                });
            }
        } else {
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            // Unlike the asynchronous POST, this adds the version and token headers without
            // checking them for null or empty.
            builder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
            builder.addHeader("YQ-Platform", "android");
            if (token) {
                builder.addHeader("YQ-Token", MyApplication.getApplication().getUserToken());
            }
            builder.addParams("text", requestStr);
            RequestCall requestCall = builder.build();
            requestCall.connTimeOut(30000).readTimeOut(30000);
            try {
                Response httpResponse = requestCall.execute();
                if (httpResponse != null && httpResponse.isSuccessful()) {
                    response = GsonUtils.fromJson(httpResponse.body().string(), claz);
                    // For codes 8 and 9, the matching logout is scheduled and the response is
                    // returned at once. Other non-zero codes show the server message when showTip
                    // is set, and the response is still returned, so callers must check its code.
                    if (response != null && response.code != 0) {
                        if (response.code == YQNetWork.TOKEN_EXPIRED) {
                            final T excCopy = response;
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutTokenExpired(context.getYQContext(), excCopy.message);
                                }
                            });
                            return response;
                        }
                        if (response.code == YQNetWork.LOGIN_BY_OTHER) {
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    NewLoginActivity.logoutByOther(context.getYQContext());
                                }
                            });
                            return response;
                        }
                        if (showTip) {
                            final T excCopy = response;
                            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(excCopy.message);
                                }
                            });
                        }
                    }
                    return response;
                }
                // A response that is not successful falls through to here; its body is closed and
                // the method returns null.
                if (httpResponse != null && httpResponse.body() != null) {
                    httpResponse.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Get的方式请求服务器
     */
    public void getRequest(boolean showTip, boolean token, Request request, YQNetCallBack netCallBack) {
        makeUrlBeforePost(request);
        getRequest(showTip, token, request.toJSONString(), netCallBack);
    }

    /**
     * Get的方式请求服务器
     */
    private void getRequest(final boolean showTip, boolean token, final String requestStr, final YQNetCallBack netCallBack) {
        if (cache && diskLruCacheUtil == null) {
            initDiskCache();
        }
        if (!NetUtils.hasNetwork(context.getYQContext())) {
            if (cache && diskLruCacheUtil != null) {
                InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                if (is != null) {
                    String responsestr = BaseUtils.inputStreamToString(is);
                    if (!TextUtils.isEmpty(responsestr)) {
                        LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                        parseResponse(showTip, responsestr, netCallBack);
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                        return;
                    }
                }
            }
            LogUtil.e("MyHttpUtils 网络环境异常[" + url + "#" + requestStr + "]");
            if (showTip) {
                ToastUtil.showShort(context.getYQContext(), "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onError(404, "网络异常");
            }
            if (netCallBack != null) {
                netCallBack.onFinish();
            }
        } else {
            GetBuilder builder = OkHttpUtils.get();
            builder.url(url);
            builder.addHeader("YQ-Version", MyApplication.getApplication().getVersion());
            builder.addHeader("YQ-Platform", "android");
            if (token) {
                builder.addHeader("YQ-Token", MyApplication.getApplication().getUserToken());
            }
            if (!TextUtils.isEmpty(requestStr)) {
                builder.addParams("text", requestStr);
            }

            final RequestCall request = builder.build();
            request.execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (request != null) {
                        removeContextRequest(context, request);
                        if (!context.isAlive()) {
                            return;
                        }
                        if (cache && diskLruCacheUtil != null) {
                            InputStream is = diskLruCacheUtil.read(url + "#" + requestStr);
                            if (is != null) {
                                String responsestr = BaseUtils.inputStreamToString(is);
                                if (!TextUtils.isEmpty(responsestr)) {
                                    LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                                    parseResponse(showTip, responsestr, netCallBack);
                                    if (netCallBack != null) {
                                        netCallBack.onFinish();
                                    }
                                    return;
                                }
                            }
                        }

                        if (showTip) {
                            ToastUtil.showShort(context.getYQContext(), "网络异常");
                        }
                        if (netCallBack != null) {
                            netCallBack.onError(404, "网络异常");
                        }
                        if (netCallBack != null) {
                            netCallBack.onFinish();
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (request != null) {
                        removeContextRequest(context, request);
                        if (!context.isAlive()) {
                            return;
                        }
                        if (cache) {
                            saveCacheInfo(response, requestStr);
                        }
                        parseResponse(showTip, response, netCallBack);
                    }
                }
            });
            addToContextStack(context, request);
        }
    }

    /**
     * Reads the cache whatever the cache flag is, but only if an earlier caching call has already
     * opened it. On a hit, the cached body is parsed with toasts off and the method returns true.
     * On a miss, it calls onError(-500) and onFinish and returns false. Because parsing runs
     * asynchronously, true only means that a cached entry was found.
     */
    public boolean getCacheResponse(Request request, YQNetCallBack netCallBack) {
        boolean hasCache = false;
        makeUrlBeforePost(request);
        if (diskLruCacheUtil != null) {
            InputStream is = diskLruCacheUtil.read(url + "#" + request.toJSONString());
            if (is != null) {
                String responsestr = BaseUtils.inputStreamToString(is);
                if (!TextUtils.isEmpty(responsestr)) {
                    LogUtil.d("MyHttpUtils 使用缓存:" + responsestr);
                    parseResponse(false, responsestr, netCallBack);
                    hasCache = true;
                }
            }
        }
        if (!hasCache) {
            if (netCallBack != null) {
                netCallBack.onError(-500, "没有缓存");
            }
            if (netCallBack != null) {
                netCallBack.onFinish();
            }
        }
        return hasCache;
    }


    /**
     * Does nothing when netCallBack is null, because the parser comes from the callback.
     */
    private void parseResponse(final boolean showTip, final String response, final YQNetCallBack netCallBack) {
        if (VersionUtils.isDebugBuild()) {
            Log.e("youquNetwork", "parseResponse url: " + url + ",  ###  response: " + response);
        }
        if (netCallBack != null) {
            BGTaskExecutors.executors().post(new AsyncRunnable<BaseResponse>() {
                @Override
                public void postForeground(BaseResponse result) {
                    // A null parse result is reported with CODE_INVALID_JSON. Codes 8 and 9
                    // trigger a logout instead of a toast. Every failure still reaches onError,
                    // and onFinish always runs last.
                    if (result == null || result.code != 0) {
                        int errCode;
                        String errMsg;
                        if (result == null) {
                            errCode = CODE_INVALID_JSON;
                            errMsg = "网络异常";
                        } else {
                            errCode = result.code;
                            errMsg = result.message;
                        }
                        if (errCode == YQNetWork.TOKEN_EXPIRED) {
                            NewLoginActivity.logoutTokenExpired(context.getYQContext(), errMsg);
                        } else if (errCode == YQNetWork.LOGIN_BY_OTHER) {
                            NewLoginActivity.logoutByOther(context.getYQContext());
                        } else {
                            if (showTip) {
                                ToastUtil.showShort(context.getYQContext(), errMsg);
                            }
                        }
                        netCallBack.onError(errCode, errMsg);
                    } else {
                        netCallBack.onSuccess(result);
                    }
                    netCallBack.onFinish();
                }

                @Override
                public BaseResponse run() {
                    return netCallBack.parse(response);
                }
            });
        }
    }

    /**
     * Writes in the background under the same url + "#" + request key the readers use, and skips
     * the write if the disk cache is not open. The url field is read when the task runs.
     */
    private void saveCacheInfo(final String response, final String requestStr) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                if (diskLruCacheUtil != null) {
                    diskLruCacheUtil.write(url + "#" + requestStr, new ByteArrayInputStream(response.getBytes()));
                }
            }
        });
    }
}
