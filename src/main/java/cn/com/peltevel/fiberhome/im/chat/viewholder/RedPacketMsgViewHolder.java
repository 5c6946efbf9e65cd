/*
 * Shows red-packet messages: the JSON custom content gives a title and a status, and the status
 * picks the label and a background drawn for the row's side. Text sizes follow the app's font-size
 * level on every bind, and taps and long presses go to MsgViewListener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;

import com.hyphenate.chat.EMMessage;

/**
 * Description: 红包消息项ViewHolder
 */

public class RedPacketMsgViewHolder extends MsgViewHolderWrapper {

    TextView txName;
    TextView txContent;
    View layRedPacket;

    public RedPacketMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public RedPacketMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Flag 2 picks the left layout and 1 the right one; any other flag gets no content view.
        return flag == 2 ? inflater.inflate(R.layout.recylcer_quanzi_chat_red_packet_l, contentView, false) :
                flag == 1 ? inflater.inflate(R.layout.recylcer_quanzi_chat_red_packet_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        layRedPacket = view.findViewById(R.id.lay_redpacket);
        txName = (TextView) view.findViewById(R.id.tx_name);
        txContent = (TextView) view.findViewById(R.id.tx_content);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Sizes are set on each bind, so a changed font level applies when a row is rebound.
        ajustTextSize();
        // Listeners are attached here, not in initView, because initView runs from the superclass
        // constructor before these field initializers have assigned them.
        layRedPacket.setOnLongClickListener(onLongClickListener);
        layRedPacket.setOnClickListener(onClickListener);
        EMMessage msgObj = getMsgObj();
        String content;
        int redpacketBgId;
        //设置红包信息
        EaseMsgHelper.RedPacketInfo info = EaseMsgHelper.getCustomContent(msgObj, EaseMsgHelper.RedPacketInfo.class);
        // When info is null, the row keeps its previous title, label and background.
        if (info != null) {
            txName.setText(info.content);
            // Statuses 1 and 2 share the open background with their own labels, 3 uses the expired
            // background, and any other value shows the default prompt; flag 2 selects left
            // drawables, anything else right ones.
            if (info.status == 1) {
                content = "红包已领取";
                redpacketBgId = flag == 2 ? R.drawable.img_redpacket_left_open : R.drawable.img_redpacket_right_open;
            } else if (info.status == 2) {
                content = "红包已领完";
                redpacketBgId = flag == 2 ? R.drawable.img_redpacket_left_open : R.drawable.img_redpacket_right_open;
            } else if (info.status == 3) {
                redpacketBgId = flag == 2 ? R.drawable.img_redpacket_left_overdue : R.drawable.img_redpacket_right_overdue;
                content = "红包已过期";
            } else {
                content = "领取红包";
                redpacketBgId = flag == 2 ? R.drawable.img_redpacket_left_default : R.drawable.img_redpacket_right_default;
            }

            txContent.setText(content);
            layRedPacket.setBackgroundResource(redpacketBgId);
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows it.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (msgViewListener != null)
                msgViewListener.onMsgLongClick(getMsgObj());
            return true;
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (msgViewListener != null)
                msgViewListener.onMsgClick(getMsgObj());
        }
    };

    /**
     * Font levels 1 to 5 map to title and label sizes in sp, from 16/13 up to 30/24; any other
     * level leaves the current sizes unchanged.
     */
    private void ajustTextSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txName.setTextSize(16);
                txContent.setTextSize(13);
                break;
            case 2:
                txName.setTextSize(18);
                txContent.setTextSize(15);
                break;
            case 3:
                txName.setTextSize(21);
                txContent.setTextSize(18);
                break;
            case 4:
                txName.setTextSize(24);
                txContent.setTextSize(21);
                break;
            case 5:
                txName.setTextSize(30);
                txContent.setTextSize(24);
                break;
        }
    }

}
