/*
 * Shows the room's messages in a list, sends typed text to the room, and hands each received
 * message to the hosting activity through NimContract.Ui. The activity must implement that
 * interface and must put the room id in its intent under NimController.EXTRA_ROOM_ID, because
 * onViewCreated reads both. The receive observer is registered in onViewCreated and removed in
 * onDestroyView, so messages are handled only while the view exists. Messages for any other
 * session are skipped.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.chat.extension.RedPacketAttachment;
import cn.com.peltevel.fiberhome.moudle.liveroom.base.BaseFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.SenderExtensionHelper;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.SimpleMsgType;
import cn.com.peltevel.fiberhome.moudle.liveroom.nim.NimContract;
import cn.com.peltevel.fiberhome.moudle.liveroom.nim.NimController;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;

import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.List;

/**
 * The live room's messages and input. Each received message goes to the room screen by its
 * SimpleMsgType: members entering (2), red packets (3, also queued to be grabbed), leaders' words
 * (1) and everything else (0, danmaku); text shows in the list as well.
 */
public class ChatRoomMessageFragment extends BaseFragment {

    /**
     * Received messages are kept only when their session id equals this; if it is null, every
     * message is skipped.
     */
    private String roomId;
    private NimContract.Ui ui;
    private ArrayAdapter<CharSequence> adapter;
    private EditText editMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roomId = getActivity().getIntent().getStringExtra(NimController.EXTRA_ROOM_ID);
        // The cast throws ClassCastException if the activity does not implement NimContract.Ui.
        ui = (NimContract.Ui) getActivity();
        ui.setMessageFragment(this);
        // Each entry is bound into the tv_message view of the item layout.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_chat_room_message, R.id.tv_message);
        ((ListView) findView(R.id.message_list)).setAdapter(adapter);
        editMessage = findView(R.id.edit_message);
        findView(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        // true registers the observer; the same object must later be passed with false to
        // unregister it.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incoming, true);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops the observer from adding to the adapter and calling the
        // activity after the view is gone.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incoming, false);
        super.onDestroyView();
    }

    private void sendText() {
        // The text is trimmed, so input that is empty or only spaces is not sent.
        String text = editMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The input is cleared only on success, so text that failed to send stays in the
                // box to be sent again.
                editMessage.setText("");
                KeyBoardUtils.closeKeybord(getActivity());
            }

            @Override
            public void onFailed(int code) {
                // Being muted gets its own toast; any other failure shows its numeric code.
                ui.showTextToast(code == ChatRoomService.CODE_MUTED ? "您已被禁言" : "消息发送失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                ui.showTextToast("消息发送失败");
            }
        });
    }

    private final Observer<List<ChatRoomMessage>> incoming = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (ui == null) {
                return;
            }
            for (ChatRoomMessage msg : messages) {
                if (roomId == null || !roomId.equals(msg.getSessionId())) {
                    continue;
                }
                ChatRoomMessageExtension ext = msg.getChatRoomMessageExtension();
                // The sender is compared with the logged-in account, or with "guest" when there is
                // no login info. A message without a sender account is never counted as the
                // viewer's own.
                boolean isSelf = msg.getFromAccount() != null && msg.getFromAccount().equals(
                        NIMClient.getLoginInfo() == null ? "guest" : NIMClient.getLoginInfo().getAccount());
                // Each message takes exactly one branch, tested in order: notification first, then
                // a red packet attachment, then everything else.
                if (msg.getMsgType() == MsgTypeEnum.notification) {
                    ui.onMsgSend(msg, ext, SimpleMsgType.TYPE_MEMBER_IN, isSelf);
                } else if (msg.getAttachment() instanceof RedPacketAttachment) {
                    // The red packet is queued with addRedPacket before it is shown on the room
                    // screen.
                    ui.addRedPacket(msg, ext);
                    ui.onMsgSend(msg, ext, SimpleMsgType.TYPE_SEND_RED_PACKET, isSelf);
                } else {
                    // Only text goes into the list, as nick, a full-width colon, then the content
                    // with emoticon codes replaced.
                    if (msg.getMsgType() == MsgTypeEnum.text) {
                        adapter.add(TextUtils.concat(ext.getSenderNick(), "：",
                                MoonUtil.replaceEmoticons(getActivity(), msg.getContent())));
                    }
                    // Text from a sender whose extension is marked special goes out as TYPE_TEXT.
                    // Any other text, and any non-text message that is neither a notification nor
                    // a red packet, goes out as TYPE_BASE.
                    boolean leader = msg.getMsgType() == MsgTypeEnum.text && SenderExtensionHelper.getSpecial(ext.getSenderExtension());
                    ui.onMsgSend(msg, ext, leader ? SimpleMsgType.TYPE_TEXT : SimpleMsgType.TYPE_BASE, isSelf);
                }
            }
        }
    };
}
