/* Stand-in for JsBridge (com.github.lzyzsd.jsbridge.BridgeWebView): a WebView whose page and app call each other's handlers by name. The page gets window.WebViewJavascriptBridge (init, send, registerHandler, callHandler, and the WebViewJavascriptBridgeReady event); messages go as JSON over a JavaScript interface one way and evaluateJavascript the other. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike JsBridge, which routes unnamed messages to a handler set with setDefaultHandler, this
 * stub has no default handler. A message from the page's send() looks up the handler registered
 * under "", and it is logged and dropped when there is none. The app side has no send() of its
 * own, only callHandler.
 */
public class BridgeWebView extends WebView {
    private static final String JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},cbs={},uid=1,def=null;"
            + "function post(m){AndroidJsBridge.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){def=h;},"
            + "send:function(d,cb){this.callHandler(null,d,cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};if(cb){var id='cb_'+(uid++)+'_'+Date.now();cbs[id]=cb;m.callbackId=id;}post(m);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=cbs[m.responseId];if(f){delete cbs[m.responseId];f(m.responseData);}return;}"
            + "var reply=m.callbackId?function(r){post({responseId:m.callbackId,responseData:r});}:function(){};"
            + "var h=m.handlerName?handlers[m.handlerName]:def;if(h)h(m.data,reply);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private List<String> pending = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), "AndroidJsBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) handlers.put(handlerName, handler);
    }

    /** Calls the page's handler with data; its answer, if any, reaches callBack. Calls made before the page is ready wait for it. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                callbacks.put(id, callBack);
                m.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatch(m.toString());
    }

    private void dispatch(String message) {
        if (pending != null) {
            pending.add(message);
        } else {
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");", null);
        }
    }

    void onPageStarting() {
        if (pending == null) pending = new ArrayList<>();
    }

    void onPageLoaded() {
        evaluateJavascript(JS, null);
        List<String> queued = pending;
        pending = null;
        if (queued != null) for (String m : queued) dispatch(m);
    }

    private void fromPage(String json) {
        try {
            JSONObject m = new JSONObject(json);
            String responseId = m.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction f = callbacks.remove(responseId);
                if (f != null) f.onCallBack(m.isNull("responseData") ? null : m.opt("responseData").toString());
                return;
            }
            final String callbackId = m.optString("callbackId", null);
            BridgeHandler h = handlers.get(m.optString("handlerName", ""));
            if (h == null) {
                Log.w("BridgeWebView", "no handler for " + json);
                return;
            }
            h.handler(m.isNull("data") ? null : m.opt("data").toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) return;
                    JSONObject r = new JSONObject();
                    try {
                        r.put("responseId", callbackId);
                        r.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    dispatch(r.toString());
                }
            });
        } catch (JSONException e) {
            Log.w("BridgeWebView", "bad message " + json, e);
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public void send(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    fromPage(json);
                }
            });
        }
    }
}
