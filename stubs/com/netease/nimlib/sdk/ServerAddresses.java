/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk;

/** Private server addresses; the stand-in keeps everything in the process, so it reads none. */
public class ServerAddresses {
    public String lbs;
    public String defaultLink;
    public String nosUploadLbs;
}
