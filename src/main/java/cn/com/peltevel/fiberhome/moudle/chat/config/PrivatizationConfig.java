/*
 * Both getters return null, so callers get neither server addresses nor an app key from here.
 */
package cn.com.peltevel.fiberhome.moudle.chat.config;

import com.netease.nimlib.sdk.ServerAddresses;

class PrivatizationConfig {

    /**
     * 需要开发者在配置文件中修改相关配置
     */
    static ServerAddresses getServerAddresses() {
        return null;
    }

    /**
     * 需要开发者在配置文件中修改相关配置
     */
    static String getAppKey() {
        return null;
    }
}
