// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.EMConnectionListener.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
