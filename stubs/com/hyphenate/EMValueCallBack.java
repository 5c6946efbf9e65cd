// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.EMValueCallBack.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
