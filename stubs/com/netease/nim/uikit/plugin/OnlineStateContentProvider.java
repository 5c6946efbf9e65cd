/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.plugin;

/** Text shown for a contact's online state. */
public interface OnlineStateContentProvider {
    String getSimpleDisplay(String account);

    String getDetailDisplay(String account);
}
