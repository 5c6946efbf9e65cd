/*
 * Fallback holder that inflates a single-text layout, and only for FLAG_LEFT. Its updateDisplay
 * adds nothing to the base class display.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;

public class DefaultMsgViewHolder extends MsgViewHolderWrapper {

    TextView txContent;

    public DefaultMsgViewHolder(View view, int sizeLevel, MsgViewListener msgViewListener) {
        // This constructor ignores any caller-supplied side and always passes flag 2 to the base
        // class.
        super(2, view, sizeLevel, msgViewListener);
    }

    public DefaultMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int size, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, size, msgViewListener);
    }


    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Every flag except FLAG_LEFT gets a null layout.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_default_l, contentView, false)
                : null;
    }

    @Override
    protected void initView() {
        super.initView();
        txContent = (TextView) view.findViewById(R.id.tx_chatcontent);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
    }
}
