/*
 * Adds a red-packet entry to the chat input panel and turns the result of the packet-creation
 * screen into a custom chat message. A click branches on the container's session type. Team and
 * one-to-one sessions go through makeRequestCode, each with its own request code. Chat rooms open
 * RedPacketActivity directly with a URL built from the server address, the user token and the room
 * id. When a result returns with RESULT_OK, sendRpMessage reads redId and count from the returned
 * intent and sends them as the attachment of a custom message.
 */
package cn.com.peltevel.fiberhome.moudle.chat.actions;

import android.app.Activity;
import android.content.Intent;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.moudle.chat.RedPacketActivity;
import cn.com.peltevel.fiberhome.moudle.chat.extension.RedPacketAttachment;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RedPacketAction extends BaseAction {
    /**
     * Request codes keep team and one-to-one creation apart when results come back through
     * onActivityResult.
     */
    private static final int CREATE_SINGLE_RED_PACKET = 0X000A;
    private static final int CREATE_GROUP_RED_PACKET = 0X0033;

    public RedPacketAction() {
        super(R.drawable.message_plus_rp_selector, R.string.red_packet);
    }

    @Override
    public void onClick() {
        if (getContainer().sessionType == SessionTypeEnum.Team){
            makeRequestCode(CREATE_GROUP_RED_PACKET);
        }else if (getContainer().sessionType == SessionTypeEnum.P2P){
            makeRequestCode(CREATE_SINGLE_RED_PACKET);
        }else if (getContainer().sessionType == SessionTypeEnum.ChatRoom){
            // When verifyClick(1) returns false, no chat-room packet screen is opened.
            if (!verifyClick(1)){
                return;
            }
            // The query string takes the form ?token=<user token>&roomId=<account>, where the
            // session account serves as the room id.
            String url = CommonServer.server_network_red +"?token="+ MyApplication.getApplication().getUserToken()+
                    "&"+"roomId="+getAccount();
            getActivity().startActivity(new Intent().setClass(getActivity(), RedPacketActivity.class).putExtra("EXTRA_URL", url));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed creation screen sends nothing, and data is not read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode== CREATE_GROUP_RED_PACKET){
            sendRpMessage(data);
        }else {
            sendRpMessage(data);
        }
    }

    private void sendRpMessage(Intent data) {
        RedPacketAttachment attachment = new RedPacketAttachment();
        attachment.setRedId(data.getStringExtra("redId"));
        // A missing count extra becomes 0 instead of failing.
        attachment.setCount(data.getIntExtra("count",0));
        CustomMessageConfig config = new CustomMessageConfig();
        // Turning off history for the custom message config affects both branches below.
        config.enableHistory = false;
        IMMessage rpMessage;
        String content = "发了个红包";
        // Chat-room messages need ChatRoomMessageBuilder, whose factory takes only the account and
        // attachment, so content and config are set afterwards; other sessions pass all of them to
        // MessageBuilder in one call.
        if (getContainer()!=null && getContainer().sessionType== SessionTypeEnum.ChatRoom){
            rpMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(getAccount(), attachment);
            rpMessage.setContent(content);
            rpMessage.setConfig(config);
        } else  {
            rpMessage = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content , attachment , config);
        }
        sendMessage(rpMessage);
    }
}
