/*
 * Lazily created singleton that sets up the NetEase IM SDK and its UI kit. init must run before
 * inMainProcess or initUIKit, because both read the context it stores. Any saved account and token
 * are passed to NIMClient.init, so the SDK can log in automatically. Pinyin, UI kit, notification
 * toggle and NimInitManager setup then run only in the main process. The mix-push handler is
 * registered in every process.
 */
package cn.com.peltevel.fiberhome.moudle.chat.config;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.moudle.chat.chatroom.ChatRoomSessionHelper;
import cn.com.peltevel.fiberhome.moudle.chat.event.DemoOnlineStateContentProvider;
import cn.com.peltevel.fiberhome.moudle.chat.extension.CustomAttachParser;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.preference.Preferences;
import com.netease.nim.uikit.common.util.preference.UserPreferences;
import com.netease.nim.uikit.common.util.sys.SystemUtil;
import com.netease.nim.uikit.contact.core.query.PinYin;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;

public class YunXinConfig {
    private Context context;
    private  static YunXinConfig Ins;
    public static YunXinConfig instance(){
        if (Ins==null){
            Ins=new YunXinConfig();
        }
        return Ins;
    }
    private YunXinConfig() {
    }

    public void init(Context context) {
        this.context = context;
        // 初始化context
        DemoCache.setContext(context);

        // SDK初始化（启动后台服务，若已经存在用户登录信息， SDK 将完成自动登录）
        NimUIKit.init(context);
        // getLoginInfo returns null unless both account and token are non-empty, and in that case
        // no automatic login happens.
        NIMClient.init(context, getLoginInfo(), NimSDKOptionConfig.getSDKOptions());

        // 以下逻辑只在主进程初始化时执行
        if (inMainProcess()) {
            // 初始化拼音
            PinYin.init(context);
            PinYin.validate();

            // 初始化UIKit模块
            initUIKit();

             NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
            NimInitManager.getInstance().init(true);
        }
        // This sits outside the main-process check, so each process that calls init registers the
        // handler.
        NIMPushClient.registerMixPushMessageHandler(new DemoMixPushMessageHandler());
    }
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // The cache keeps a lowercase account, while LoginInfo receives the account exactly as
            // stored.
            DemoCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }
    public boolean inMainProcess() {
        String packageName =context.getPackageName();
        String processName = SystemUtil.getProcessName(context);
        // Only the main process has a name equal to the package name; other processes of the app
        // have different names and make this false.
        return packageName.equals(processName);
    }
    private void initUIKit() {
        // 初始化
        NimUIKit.init(context);

        // 注册自定义附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

        // ChatRoom usersInfo Cache
        ChatRoomSessionHelper.init();

        // 设置自定义的在线状态提供者
        NimUIKit.setOnlineStateContentProvider(new DemoOnlineStateContentProvider());

    }

}
