/*
 * Base for a chat row holder. It keeps the bound view, its side flag and the current and previous
 * message, and redraws through updateDisplay each time a message is bound.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chat.EMMessage;

public abstract class MsgViewHolder {

    public static final int FLAG_MIDDLE = 0;//居中
    public static final int FLAG_RIGHT = 1;//右
    public static final int FLAG_LEFT = 2;//左
    public final int flag;// 0 一条消息的显示在中间(channel notice)、1 一条消息的显示在右边(自己发的)、2 一条消息的显示在左边(别人发的)
    public View view;//当前的view
    private EMMessage msgObj;//当前的聊天信息
    private EMMessage oldMsgObj;//上一条聊天信息
    public int position;//当前的position
    public String conversationId;//当前的对话的id
    private boolean editable;
    public boolean isCompanyGroup;
    public int groupType;

    /**
     * 提供给子类的构造函数
     */
    public MsgViewHolder(int flag, View view) {
        this.flag = flag;
        this.view = view;
        // Tagging the view with its holder lets code that holds only the view get this holder
        // back.
        this.view.setTag(this);
    }

    /**
     * 不带view的构造函数
     */
    public MsgViewHolder(int flag) {
        // The view stays null until setView is called, so getContext returns null before then.
        this.flag = flag;
    }

    public void setView(View view) {
        this.view = view;
        this.view.setTag(this);
    }

    public final void setMsgObj(EMMessage msgObj, int position, String conversationId) {
        // Save the previous message before replacing it; updateDisplay runs last, so subclasses
        // see the new message, position and id alongside getOldMsgObj.
        oldMsgObj = this.msgObj;
        this.msgObj = msgObj;
        this.position = position;
        this.conversationId = conversationId;
        updateDisplay();
    }

    protected abstract View inflateLayout(LayoutInflater inflater);

    public abstract void updateDisplay();

    public EMMessage getMsgObj() {
        return msgObj;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    public EMMessage getOldMsgObj() {
        return oldMsgObj;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return editable;
    }

    public void setSelected(boolean selected) {
    }

}
