/*
 * Renders a chat notice saying who claimed whose red packet, with an optional trailing line when
 * the claimed packet was the last one. The constructor binds views from an already-built item
 * view, which is why inflateLayout returns null. updateDisplay builds the sentence from the custom
 * content of the message returned by getMsgObj. showMsgTime toggles the timestamp row, and a click
 * on the red-packet text is forwarded to the listener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgTimeDelegate;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Date;

public class RedPacketNoticeMsgViewHolder extends MsgViewHolder implements MsgTimeDelegate, View.OnClickListener {
    TextView txChatTime;
    TextView txContent;
    TextView txRedPacket;
    TextView txBaseContent;

    MsgViewListener msgViewListener;

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // The item view comes in through the constructor, so no layout is inflated here.
        return null;
    }

    public RedPacketNoticeMsgViewHolder(View contentView, MsgViewListener msgViewListener) {
        // The flag passed to the base class is 0 rather than a left or right side, since the
        // notice has a single layout.
        super(0, contentView);

        this.msgViewListener = msgViewListener;

        txChatTime = contentView.findViewById(R.id.tx_chat_time);
        txContent = contentView.findViewById(R.id.tx_content);
        txRedPacket = contentView.findViewById(R.id.tx_red_packet);
        txBaseContent = contentView.findViewById(R.id.tx_content_last);
        // Only the red-packet text is clickable; the rest of the notice ignores taps.
        txRedPacket.setOnClickListener(this);
    }

    @Override
    public void updateDisplay() {
        EMMessage emMessage = getMsgObj();
        EaseMsgHelper.RedPacketNoticeInfo redPacketInfo = EaseMsgHelper.getCustomContent(emMessage, EaseMsgHelper.RedPacketNoticeInfo.class);
        // If the custom content can't be read, the text is cleared and the last-packet line is
        // hidden, so a reused holder shows nothing left over from an earlier message.
        if (redPacketInfo == null) {
            txContent.setText("");
            txBaseContent.setVisibility(View.GONE);
            return;
        }
        String currentUserName;
        final String currentUserId = EMClient.getInstance().getCurrentUser();
        if (currentUserId.equals(redPacketInfo.userId)) {
            currentUserName = "你";
        } else {
            currentUserName = redPacketInfo.userName;
        }

        String ownUserName;
        if (currentUserId.equals(redPacketInfo.ownerId)) {
            ownUserName = "你";
        } else {
            ownUserName = redPacketInfo.ownerName;
        }

        // When the current user claimed their own packet, the owner becomes "自己" instead of "你".
        // For example, the text reads "你领取了自己的" rather than "你领取了你的".
        if (currentUserId.equals(redPacketInfo.userId) && currentUserId.equals(redPacketInfo.ownerId)) {
            ownUserName = "自己";
        }

        txContent.setText(String.format("%s领取了%s的", currentUserName, ownUserName));
        // isLast decides whether the extra line under the sentence is shown.
        txBaseContent.setVisibility(redPacketInfo.isLast ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMsgTime(boolean showMsgTime) {
        if (showMsgTime) {
            txChatTime.setVisibility(View.VISIBLE);
            try {
                String msgTime = DateUtil.timeInfoDetail(new Date(getMsgObj().getMsgTime()));
                txChatTime.setText(msgTime);
            } catch (Exception e) {
                txChatTime.setText("" + getMsgObj().getMsgTime());
            }
        } else {
            txChatTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (msgViewListener != null) {
            msgViewListener.onMsgClick(getMsgObj());
        }
    }
}
