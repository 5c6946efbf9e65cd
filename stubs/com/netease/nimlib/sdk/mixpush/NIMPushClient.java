/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk.mixpush;

/** Keeps the handler; no phone maker's push channel exists here, so nothing calls it but the app. */
public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler h) {
        handler = h;
    }

    public static MixPushMessageHandler getMixPushMessageHandler() {
        return handler;
    }
}
