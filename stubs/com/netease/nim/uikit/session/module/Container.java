/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** The session a message panel belongs to. */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;

    public Container(Activity activity, String account, SessionTypeEnum sessionType) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
    }
}
