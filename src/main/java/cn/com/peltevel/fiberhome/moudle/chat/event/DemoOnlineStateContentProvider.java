package cn.com.peltevel.fiberhome.moudle.chat.event;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.plugin.OnlineStateContentProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

/**
 * Online-state text for contacts. Only the logged-in account's own state is known here: it is
 * online while NIM is logged in; every other account shows as offline.
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {

    @Override
    public String getSimpleDisplay(String account) {
        return display(stateOf(account));
    }

    @Override
    public String getDetailDisplay(String account) {
        return display(stateOf(account));
    }

    private static OnlineStateCode stateOf(String account) {
        boolean me = account != null && account.equals(NimUIKit.getAccount());
        return me && NIMClient.getStatus() == StatusCode.LOGINED ? OnlineStateCode.Online : OnlineStateCode.Offline;
    }

    private static String display(OnlineStateCode code) {
        switch (code) {
            case Online:
                return "在线";
            case Busy:
                return "忙碌";
            default:
                return "离线";
        }
    }
}
