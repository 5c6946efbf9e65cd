/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.plugin.OnlineStateContentProvider;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

/** UIKit entry: keeps the context and the account; login and logout go to the in-process NIMClient. */
public class NimUIKit {
    private static Context context;
    private static String account;
    private static OnlineStateContentProvider onlineStateContentProvider;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        ScreenUtil.init(context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Unlike the UIKit, which signs in through the NIM server and reports the outcome later, this
     * stub decides at once without any server: a null or empty account fails with code 302, and
     * any other account succeeds with 200 without checking its token.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo info, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> f;
        if (info == null || info.getAccount() == null || info.getAccount().length() == 0) {
            f = new AbortableFuture<>(false, null, 302);
        } else {
            account = info.getAccount();
            NIMClient.setLoginInfo(info);
            f = new AbortableFuture<>(true, info, 200);
        }
        f.setCallback(callback);
        return f;
    }

    public static void logout() {
        account = null;
        NIMClient.setLoginInfo(null);
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }
}
