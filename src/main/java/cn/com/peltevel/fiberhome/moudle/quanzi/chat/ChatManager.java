/*
 * Holds the current user's info and network context for the chat layer in one process-wide
 * instance reached through manager(). init must run once user info is known; getUserInfo returns
 * null until then.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.support.annotation.NonNull;

import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.MessageSendController;

public class ChatManager {
    private UserInfo userInfo;
    private YQNetContext yqNetContext;

    // 静态内部类持有实例
    private static class ManagerHolder {
        static final ChatManager instance = new ChatManager();
    }

    public static ChatManager manager() {
        return ManagerHolder.instance;
    }

    /**
     * <p>在获得UserInfo后调用， 传入UserInfo. YQContext由Chat层提供
     *   </p>
     * @param userInfo
     */
    public void init(@NonNull UserInfo userInfo, YQNetContext netContext) {
        this.userInfo = userInfo;
        this.yqNetContext = netContext;
    }


    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public MessageSendController getGroupController(QuanZiGroup quanZiGroup){

        return null;
    }
}
