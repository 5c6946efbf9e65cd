/*
 * Shows the settings screen for the reminder-assistant conversation. initView finds the views,
 * attaches the switch listener and sets up the clear-history button. initData then reads those
 * views, so it must run after initView. It loads the conversation named by the "groupid" extra and
 * sets both switches from its parsed ext field. onCheckedChanged compares each switch event with
 * that cached parse and returns when nothing changed. Clearing history goes through a confirm
 * dialog and then refreshes the conversation list and other listeners.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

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
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMConversation;

import de.greenrobot.event.EventBus;

public class HelpNoticeInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ImageView imgHelper;
    private TextView quanNameTV;
    private TextView quanIntroTV;
    private Switch quan_toggle_zhiding;
    private Switch quan_toggle_msg;
    /**
     * Parsed ext of mConversation and the reference point for onCheckedChanged; it is re-parsed
     * after every pin write so it matches what is stored.
     */
    private EmConversationExt emConversationExt;
    private String groupid;
    private EMConversation mConversation;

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
        // The listener is attached before initData calls setChecked; if those initial changes
        // reach onCheckedChanged, its equality checks keep them from writing anything back.
        quan_toggle_zhiding.setOnCheckedChangeListener(this);
        quan_toggle_msg.setOnCheckedChangeListener(this);
        findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hintStr = "确认清空此功能消息记录？";
                // Nothing is cleared unless the confirm button is pressed, and the dialog is
                // dismissed before requestClearData runs.
                final CommonDialog hint = new CommonDialog(HelpNoticeInfoActivity.this);
                hint.setContentText(hintStr).setComfirmText("确认")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hint.dismiss();
                                requestClearData();
                            }
                        }).setCancelText("取消").show();
            }
        });
    }

    @Override
    protected void initData() {
        groupid = getIntent().getStringExtra("groupid");
        imgHelper.setImageResource(R.drawable.ic_horn);
        groupid = getIntent().getStringExtra("groupid");
        // Looked up as a single-chat conversation using the extra's id; the pin write and history
        // clear below use the same type and id.
        mConversation = GroupHelper.getConversation(EMConversation.EMConversationType.Chat, groupid);
        String extField=mConversation.getExtField();
        // The toggles below read this parsed object directly; a conversation without ext gets the defaults.
        emConversationExt= EmConversationExt.get(extField);
        quanNameTV.setText("提醒小助手");
        quanIntroTV.setText("");
        quan_toggle_zhiding.setChecked(emConversationExt.isTop());
        quan_toggle_msg.setChecked(emConversationExt.isDontDisturb());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.quan_toggle_zhiding) {
            // A switch event that matches the stored flag is ignored, for example initData setting
            // the switch on for a conversation that is already pinned.
            if(isChecked==emConversationExt.isTop()){
                return;
            }
            // After writing, the conversation is fetched again and its ext re-parsed. Without
            // this, pinning (stored false, write true) and then unpinning would compare false with
            // the stale false and return without writing.
            GroupHelper.setConversationTop(EMConversation.EMConversationType.Chat, groupid, isChecked);
            mConversation = GroupHelper.getConversation(EMConversation.EMConversationType.Chat, groupid);
            emConversationExt = EmConversationExt.get(mConversation.getExtField());
        } else if (buttonView.getId() == R.id.quan_toggle_msg) {
            if(isChecked==emConversationExt.isDontDisturb()){
                return;
            }
        }

    }
    private void requestClearData() {
        // History is cleared first, so the list refresh and the UpdateMessageListEvent subscribers
        // both see the emptied conversation before the toast confirms it.
        GroupHelper.clearGroupHistory(EMConversation.EMConversationType.Chat, groupid);
        EaseConversationHelper.refreshQuanziList(groupid);
        EventBus.getDefault().post(new Event.UpdateMessageListEvent());
        ToastUtil.showShort("清除聊天记录成功");
    }



    /**
     * A null context does nothing; groupId travels in the "groupid" extra that initData reads.
     */
    public static void toActivity(Context context, String groupId) {
        if (context != null) {
            Intent intent = new Intent(context, HelpNoticeInfoActivity.class);
            intent.putExtra("groupid", groupId);
            context.startActivity(intent);
        }
    }
}
