/* Stand-in for okhttputils (com.zhy.http.okhttp.builder.PostFormBuilder): a POST of url-encoded form fields. */
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    protected Request buildRequest(Request.Builder b) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Fields with a null value are dropped here. okhttputils passes them to
            // FormBody.Builder.add, which throws on null.
            if (e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        return b.post(form.build()).build();
    }
}
