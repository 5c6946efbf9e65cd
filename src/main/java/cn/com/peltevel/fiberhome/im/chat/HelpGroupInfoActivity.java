/*
 * Shows settings for an assistant conversation identified by the "groupid" extra. initData looks
 * up that one-to-one chat conversation and closes the screen if none exists. Otherwise it parses
 * the conversation's extension field into mExt, picks an icon and title for two known ids, and
 * sets both switches from mExt. Each switch change updates mExt, writes it back as JSON into the
 * extension field and refreshes the conversation list. The clear entry asks for confirmation
 * before deleting every stored message of the conversation.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

public class HelpGroupInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private String groupid;
    private ImageView imgHelper;
    private TextView quanNameTV, quanIntroTV;
    private Switch quan_toggle_zhiding,  quan_toggle_msg;
    /**
     * Parsed once in initData; every switch change serializes the whole object back to the
     * conversation.
     */
    private EmConversationExt mExt;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_help_group_info;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        imgHelper = (ImageView) findViewById(R.id.img_helper);
        quanNameTV = (TextView) findViewById(R.id.tx_group_name);
        quanIntroTV = (TextView) findViewById(R.id.tx_group_des);
        quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
        quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);
        quan_toggle_zhiding.setOnCheckedChangeListener(this);
        quan_toggle_msg.setOnCheckedChangeListener(this);
        findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String hintStr = "确认清空此功能消息记录？";
                // Confirming closes the dialog and then clears the history; cancel leaves the
                // messages untouched.
                final CommonDialog hint = new CommonDialog(HelpGroupInfoActivity.this);
                hint.setContentText(hintStr)
                        .setComfirmText("确认")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hint.dismiss();
                                requestClearData();
                            }
                        })
                        .setCancelText("取消")
                        .show();
            }
        });
    }

    private EMConversation quanZiGroup;
    @Override
    protected void initData() {

        groupid=getIntent().getStringExtra("groupid");
        // Looked up as a one-to-one chat, not a group conversation, despite the group id.
        quanZiGroup = EMClient.getInstance().chatManager().getConversation(groupid, EMConversation.EMConversationType.Chat);
        // A missing conversation finishes the screen, leaving quanZiGroup and mExt unset for the
        // listener and clear action.
        if (quanZiGroup == null) {
            finish();
        } else {
            mExt=EmConversationExt.get(quanZiGroup.getExtField());
            String name="";
            // Only these two ids get an icon and title; any other id keeps the layout's image and
            // an empty name.
            if (groupid.equals("as9000")){
                imgHelper.setImageResource(R.drawable.ic_horn);
                name="提醒小助手";
            }
           else  if (groupid.equals("as9001")){
                imgHelper.setImageResource(R.drawable.ic_sign_helper);
                name="签到助手";
            }
            quan_toggle_msg.setChecked(mExt.isDontDisturb());
            quan_toggle_zhiding.setChecked(mExt.isTop());
            quanNameTV.setText(name);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.quan_toggle_zhiding) {
            mExt.setTop(isChecked);
        } else if (buttonView.getId() == R.id.quan_toggle_msg) {
            mExt.setDontDisturb(isChecked);
        }
        // Both switches write the full extension object, so top and do-not-disturb are saved
        // together.
        quanZiGroup.setExtField(GsonUtils.toJson(mExt));
        EaseConversationHelper.refreshQuanziList();
    }

    private void requestClearData() {
       // Deletes the messages of this one conversation only.
       quanZiGroup.clearAllMessages();
    }


    /**
     * A null context makes this a no-op.
     */
    public static void toActivity(Context context, String groupId) {
        if (context != null) {
            Intent intent = new Intent(context, HelpGroupInfoActivity.class);
            intent.putExtra("groupid", groupId);
            context.startActivity(intent);
        }
    }
}
