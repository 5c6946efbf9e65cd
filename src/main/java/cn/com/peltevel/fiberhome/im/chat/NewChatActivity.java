/*
 * Hosts a ChatFragment for one conversation, passing the launch intent's extras to it as
 * arguments. startAct reads the unread count, marks the conversation read and refreshes the list
 * before launching. startActForInnerShare passes a share list instead and does none of that. Group
 * chats (type 2) are opened only if the group manager knows the group. The activity tracks its
 * paused state and forwards view callbacks and activity results to the fragment.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.content.Context;
import android.content.Intent;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;

public class NewChatActivity extends BaseActivity {
    private ChatFragment chatFragment;
    private String userId;
    private int chat_type;
    private boolean isPause=false;

    public static void startAct(Context context,int chatType,String userId){
        // Without a message id, the msgId extra is null.
        startAct(context,chatType,userId,null);
    }

    /**
     * Unlike startAct, this leaves the unread count and read state alone and adds only the share
     * list.
     */
    public static void startActForInnerShare(Context context,int chatType,String userId,ArrayList<RedirectHelper.InnerShare> innerShareList){
        Intent intent = new Intent(context, NewChatActivity.class);
        intent.putExtra("chatType",chatType);
        intent.putExtra("userId",userId);
        intent.putExtra("innershare",innerShareList);
        context.startActivity(intent);
    }
    public static void startAct(Context context,int chatType,String userId,String msgId){
        // The count is read before tagRead marks the conversation read, so the extra carries the
        // earlier count; with no conversation it stays 0.
        EMConversation group=EMClient.getInstance().chatManager().getConversation(userId);
        int unreadCount=0;
        if (group!=null){
            unreadCount=group.getUnreadMsgCount();
        }
        Intent intent = new Intent(context, NewChatActivity.class);
        intent.putExtra("chatType",chatType);
        intent.putExtra("userId",userId);
        intent.putExtra("msgId",msgId);
        intent.putExtra("unread_count",unreadCount);
        EaseConversationHelper.tagRead(group,true);
        EaseConversationHelper.refreshQuanziList(userId);
        context.startActivity(intent);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_new;
    }

    @Override
    protected void initView() {
        userId=getIntent().getStringExtra("userId");
        // A missing chatType reads as -1 and skips the group check.
        chat_type=getIntent().getIntExtra("chatType",-1);
        // 2 = group chat
        if (chat_type== 2){
            EMGroup group=EMClient.getInstance().groupManager().getGroup(userId);
            // An unknown group shows a toast and finishes before the fragment is created, so
            // chatFragment stays null.
            if (group==null){
                ToastUtil.showShort("群组会话不存在");
                finish();
                return;
            }
        }

        chatFragment=new ChatFragment();
        // The fragment receives every launch extra, including msgId, unread_count and innershare.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exposed through isPause() so other code can check whether this screen is in the
        // foreground.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    public String getUserId_2() {
        return userId;
    }

    public boolean isPause() {
        return isPause;
    }

    @Override
    public void onViewCallback(int action, Object... args) {

        chatFragment.onViewCallback(action,args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers the early return in initView, where no fragment was created.
        if (chatFragment!=null)
            chatFragment.onActivityResult(requestCode,resultCode,data);
    }

}
