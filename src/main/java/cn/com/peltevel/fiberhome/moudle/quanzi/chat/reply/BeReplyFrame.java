/*
 * Shows the name and text of the chat message being replied to, with a delete icon that clears it.
 * A caller passes a Chat to setChatMsg, which flattens it into a Content.BeReply through
 * convertChatMsgToBeReply. setData then stores it, tells the DataChangeListener and switches
 * visibility, so the frame is VISIBLE exactly while getData returns non-null. Clearing uses the
 * same path with null, so the listener also hears removals.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;

/**
 * 被回复信息展示框
 */
public class BeReplyFrame extends FrameLayout {

    private ImageView img_delete;
    private TextView tv_name, tv_content;
    private View rootView;
    /**
     * Current reply target; null means nothing is being replied to and the frame is GONE.
     */
    private Content.BeReply mData;
    /**
     * Single listener: setting a new one replaces the old one, and null turns notifications off.
     */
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

    public void setDataChangeListener(DataChangeListener listener) {
        mListener = listener;
    }

    /**
     * Inflates item_reply with this frame as the parent, so the child ids are found on this view;
     * every constructor calls it.
     */
    private void initView() {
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

    private void setData(Content.BeReply data) {
        mData = data;
        // The listener is told before the views change, and it receives null on clear, so it must
        // accept null.
        if(mListener!=null){
            mListener.onDataChange(data);
        }
        // A null target hides the frame and also blanks both texts, so no old name or content is
        // left in the views.
        if (data == null) {
            setVisibility(GONE);
            tv_name.setText("");
            tv_content.setText("");
        } else {
            setVisibility(VISIBLE);
            tv_name.setText(data.username);
            tv_content.setText(data.content);
        }
    }

    /**
     * 清除被回复信息内容
     */
    public void clear() {
        setData(null);
    }

    /**
     * 设置回复内容
     *
     * @param msg 传入对应的聊天消息
     */
    public void setChatMsg(Chat msg) {
        Content.BeReply data = convertChatMsgToBeReply(msg);
        setData(data);
    }

    /**
     * 返回设置的内容
     */
    public Content.BeReply getData() {
        return mData;
    }

    /**
     * 将chat 转换成 beReply
     *
     * @param msg
     * @return beReply source
     */
    public static Content.BeReply convertChatMsgToBeReply(Chat msg) {
        // Starts from the raw content string; each branch below may replace it, and content types
        // not listed keep it unchanged.
        Content.BeReply beReply = new Content.BeReply(msg.chatid, msg.userid, msg.username);
        String content = msg.content;
        if (Chat.TYPE_TEXT_EXT == msg.contenttype) {
            // Extended text is stored as JSON and only its text field is shown; if parsing returns
            // null, the raw JSON string is kept.
            Chat.TextMessageExt txtExt = GsonUtils.fromJson(content, Chat.TextMessageExt.class);
            if (txtExt != null) {
                content = txtExt.text;
            }
        } else if (Chat.TYPE_PIC == msg.contenttype) {
            content = "[图片]";
        } else if (Chat.TYPE_VOICE == msg.contenttype) {
            content = "[语音]";
        } else if (Chat.TYPE_VIDEO == msg.contenttype || Chat.TYPE_VIDEO_FILE == msg.contenttype) {
            content = "[视频]";
        } else if (Chat.TYPE_REPLY == msg.contenttype) {
            // A reply message holds a Content whose replys list is walked, and each reply's
            // description is appended with no separator, so two replies give their two
            // descriptions run together. If parsing fails or the list is null, the raw JSON string
            // stays as the content.
            Content replyContent = GsonUtils.fromJson(content, Content.class);
            if (replyContent != null && replyContent.replys != null) {
                content = "";
                for (Content.Reply reply : replyContent.replys) {
                    content += reply.getReplyDescription();
                }
            }
        }
        beReply.content = content;
        return beReply;
    }

    public interface DataChangeListener {

        void onDataChange(Content.BeReply data);
    }
}
