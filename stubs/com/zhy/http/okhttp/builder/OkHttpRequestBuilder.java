/* Stand-in for okhttputils (com.zhy.http.okhttp.builder.OkHttpRequestBuilder): url and headers shared by the builders. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        headers.put(key, val);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        params.put(key, val);
        return (T) this;
    }

    /** Throws IllegalArgumentException for a URL okhttp3 cannot parse, as the library does. */
    public RequestCall build() {
        Request.Builder b = new Request.Builder().url(url);
        Headers.Builder hb = new Headers.Builder();
        // A null header value becomes an empty string here. okhttputils passes it straight to
        // Headers.Builder.add, which throws on null.
        for (Map.Entry<String, String> e : headers.entrySet()) hb.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        b.headers(hb.build());
        return new RequestCall(buildRequest(b));
    }

    protected abstract Request buildRequest(Request.Builder b);
}
