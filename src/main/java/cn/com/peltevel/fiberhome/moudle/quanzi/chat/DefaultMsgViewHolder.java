/*
 * Fallback holder for messages of an unrecognised type: it inflates a left-side default layout and
 * finds its text view, and all display work is left to the wrapper's updateDisplay.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;

/**
 * @Description: 默认：处理未知类型的消息
 */
public class DefaultMsgViewHolder extends MsgViewHolderWrapper {
    TextView txContent;

    public DefaultMsgViewHolder(View view, int sizeLevel, MsgViewListener msgViewListener) {
        // This constructor always passes flag 2 to the wrapper, whatever the caller wants.
        super(2, view, sizeLevel, msgViewListener);
    }

    public DefaultMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel,
                                MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only the left flag has a layout here; every other flag, including right, returns null.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_default_l, contentView, false) : null;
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
