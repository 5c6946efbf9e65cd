/*
 * Shows the detail page of the file-helper conversation: a fixed name, an intro text with the app
 * name, pin-to-top and do-not-disturb switches, history clearing, and local and server message
 * search. toActivity starts it with the conversation id under "groupid". initData reads that id
 * and loads the one-to-one (Chat type) conversation through GroupHelper. It then parses the
 * conversation's ext field into EmConversationExt and sets both switches from it. Changing the pin
 * switch writes through GroupHelper.setConversationTop and re-reads the ext field.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.history.ChatHistoryActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.search.SearchChatsActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMConversation;

import de.greenrobot.event.EventBus;

/**
 * function:转发文件小助手详情
 */
public class HelpFileInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private TextView quanNameTV;
    private TextView quanIntroTV;
    private String groupid;
    private Switch quan_toggle_zhiding;
    private Switch quan_toggle_msg;
    /**
     * Fetched as a Chat-type conversation under groupid, not as a group conversation.
     */
    private EMConversation mConversation;
    private EmConversationExt emConversationExt;
    private View searchChats;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_help_quan_info;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        quanNameTV = (TextView) findViewById(R.id.quan_name);
        quanIntroTV = (TextView) findViewById(R.id.quan_intro);
        quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
        quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);

        // This activity handles both switches and tells them apart by view id.
        quan_toggle_zhiding.setOnCheckedChangeListener(this);
        quan_toggle_msg.setOnCheckedChangeListener(this);
        findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing runs only after the confirm button of this dialog is pressed.
                String hintStr = "确认清空此圈中的聊天记录吗？";
                final CommonDialog hint = new CommonDialog(HelpFileInfoActivity.this);
                hint.setContentText(hintStr).setComfirmText("清空").setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hint.dismiss();
                        requestClearData();
                    }
                }).setCancelText("取消")
                        .show();

            }
        });

        searchChats = findViewById(R.id.search_chats);
        searchChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local search is limited to this conversation's id.
                SearchChatsActivity.startActivity(context, groupid);
            }
        });

        // 查找云端记录
        findViewById(R.id.search_server_chats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatHistoryActivity.startAct(context, 1, groupid);
            }
        });


    }

    @Override
    protected void initData() {


        groupid = getIntent().getStringExtra("groupid");
        // initData expects a conversation here; its ext field is read next, before either switch
        // is set.
        mConversation = GroupHelper.getConversation(EMConversation.EMConversationType.Chat, groupid);

        searchChats.setVisibility(View.VISIBLE);



        String extField = mConversation.getExtField();
        // Parsed before the switches are set, since onCheckedChanged compares against it; when the
        // set values match the stored flags, the pin branch writes nothing.
        emConversationExt = EmConversationExt.get(extField);
        quan_toggle_msg.setChecked(emConversationExt.isDontDisturb());
        quan_toggle_zhiding.setChecked(emConversationExt.isTop());
        quanNameTV.setText("文件小助手");
        // The %s is filled with the app_name string resource.
        quanIntroTV.setText(String.format("登录%s网页版，向我发消息，可以在手机与电脑间传输文字、图片、音频、视频等文件",
                getResources().getString(R.string.app_name)));


    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.quan_toggle_zhiding) {
            // Writes only when the switch differs from the stored flag, then re-reads the ext
            // field so later compares use what was stored.
            if (emConversationExt.isTop() != isChecked) {
                GroupHelper.setConversationTop(EMConversation.EMConversationType.Chat, groupid, isChecked);
                emConversationExt = EmConversationExt.get(GroupHelper.getConversation(EMConversation.EMConversationType.Chat, groupid).getExtField());
            }
        } else if (buttonView.getId() == R.id.quan_toggle_msg) {
            //免打扰
            if (emConversationExt.isDontDisturb() == isChecked) {

            }
        }
    }


    private void requestClearData() {
        // Clears the conversation's history, refreshes its entry in the list, posts
        // UpdateMessageListEvent so message lists can reload, then shows a toast.
        GroupHelper.clearGroupHistory(EMConversation.EMConversationType.Chat, groupid);
        EaseConversationHelper.refreshQuanziList(groupid);
        EventBus.getDefault().post(new Event.UpdateMessageListEvent());
        ToastUtil.showShort("清除聊天记录成功");
    }


    public static void toActivity(Context context, String groupId) {
        // A null context returns without starting anything.
        if (null == context) return;
        Intent intent = new Intent(context, HelpFileInfoActivity.class);
        intent.putExtra("groupid", groupId);
        context.startActivity(intent);
    }
}
