/*
 * Wraps a red-packet chat message for display: the constructor looks up the sender's name and
 * avatar and reads the packet fields from the message's custom content. Plain getters and setters
 * follow. hasRedPacket reports whether the packet is still in its initial status.
 */
package cn.com.peltevel.fiberhome.im.bean;

import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;

import com.hyphenate.chat.EMMessage;

public class RedPacket {

    /**
     * Status codes; the parsed status field is copied in as-is.
     */
    public static final int STATUS_DEF = 0;
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_OPEN_OVER = 2;
    public static final int STATUS_OVERDUE = 3;

    private String name;
    private String avatar;
    private String redId;
    private double jifen;
    private String redWord;
    private int status;
    private EMMessage msg;

    /**
     * Leaves status 0, so hasRedPacket is true for such an instance.
     */
    public RedPacket() {
    }

    public RedPacket(EMMessage msg) {
        this.msg = msg;
        // Sender details come from the user helper by the message's from id, not from the message
        // body.
        EmUser emUser = EmUserHelper.getInstance().getUserById(msg.getFrom());
        avatar = emUser.getUserPic();
        name = emUser.getUserName();
        EaseMsgHelper.RedPacketInfo redPacketInfo = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.RedPacketInfo.class);
        // A message without readable packet content is treated as expired, so hasRedPacket is
        // false.
        if (redPacketInfo == null) {
            status = STATUS_OVERDUE;
        } else {
            redWord = redPacketInfo.content;
            redId = redPacketInfo.id;
            status = redPacketInfo.status;
            jifen = redPacketInfo.jifen;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    public double getJifen() {
        return jifen;
    }

    public void setJifen(double jifen) {
        this.jifen = jifen;
    }

    public String getRedWord() {
        return redWord;
    }

    public void setRedWord(String redWord) {
        this.redWord = redWord;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public EMMessage getMsg() {
        return msg;
    }

    public void setMsg(EMMessage msg) {
        this.msg = msg;
    }


    /**
     * True only for STATUS_DEF; open, fully opened and expired all give false.
     */
    public boolean hasRedPacket() {
        return status == STATUS_DEF;
    }


}
