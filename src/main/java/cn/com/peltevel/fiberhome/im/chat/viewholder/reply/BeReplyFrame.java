/*
 * Shows the message being replied to as a sender name and brief text, with a delete icon that
 * clears it. setChatMsg turns a chat message into a Content.BeReply through
 * convertChatMsgToBeReply and stores it with setData. setData hides the frame when the data is
 * null and shows it otherwise. Every change, clearing included, is reported to the
 * DataChangeListener, and getData returns what is currently held.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder.reply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;

import com.hyphenate.chat.EMMessage;

public class BeReplyFrame extends FrameLayout {

    private View rootView;
    private TextView tv_name;
    private TextView tv_content;
    private ImageView img_delete;
    private Content.BeReply mData;
    private DataChangeListener mListener;

    public BeReplyFrame(Context context) {
        super(context);

        initView();
    }

    public BeReplyFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public BeReplyFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setDataChangeListener(DataChangeListener listener) {
        mListener = listener;
    }

    private void initView() {

        // Inflating with this frame as parent attaches the layout, so the findViewById calls below
        // search inside it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_reply, this);

        tv_name = (TextView) findViewById(R.id.item_name);
        tv_content = (TextView) findViewById(R.id.item_content);
        img_delete = (ImageView) findViewById(R.id.iv_delete);

        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

    }

    private void setData(Content.BeReply data){
        mData = data;

        // The listener hears of the change before the views update, and it also receives null when
        // the frame is cleared.
        if (mListener != null) {
            mListener.onDataChange(data);
        }

        if (data==null) {
            setVisibility(GONE);
            tv_name.setText("");
            tv_content.setText("");
        } else {
            setVisibility(VISIBLE);
            tv_name.setText(data.username);
            tv_content.setText(data.content);
        }
    }

    public void clear() {
        setData(null);
    }

    public void setChatMsg(EMMessage msg) {

        Content.BeReply data = convertChatMsgToBeReply(msg);
        setData(data);
    }

    public Content.BeReply getData() {
        return mData;
    }

    /**
     * The name comes from the user lookup, and the raw sender id is shown when the sender is not
     * found. The content is the brief text EaseMsgHelper builds for the message.
     */
    public static Content.BeReply convertChatMsgToBeReply(EMMessage msg) {
        //查找用户姓名
        EmUser user = EmUserHelper.getInstance().getUserById(msg.getFrom());
        String name;
        if (user == null)
            name = msg.getFrom();
        else
            name = user.getUserName();
        Content.BeReply beReply = new Content.BeReply(msg.getMsgId(), msg.getFrom(), name);
        beReply.content = EaseMsgHelper.getChatBriefMessage(msg);
        return beReply;
    }

   public interface DataChangeListener {
        public void onDataChange(Content.BeReply data);
    }

  }
