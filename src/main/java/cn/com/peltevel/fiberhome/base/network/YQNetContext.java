package cn.com.peltevel.fiberhome.base.network;

import android.content.Context;

/**
 * What a network call needs from its owner: a context, and whether the owner still wants results.
 */
public interface YQNetContext {
    Context getYQContext();

    boolean isAlive();
}
