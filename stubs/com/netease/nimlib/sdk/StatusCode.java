/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID, UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, FORBIDDEN, PWD_ERROR
}
