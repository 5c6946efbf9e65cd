/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
    public AbortableFuture(boolean success, T result, int code) {
        super(success, result, code);
    }

    public boolean abort() {
        markAborted();
        return true;
    }
}
