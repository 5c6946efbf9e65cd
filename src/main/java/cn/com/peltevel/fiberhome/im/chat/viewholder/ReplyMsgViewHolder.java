/*
 * Shows a message that quotes an earlier one (beReply) and lists the replies attached to it. The
 * message's custom JSON is parsed into Content. Without a quoted message, only the plain text view
 * shows. With one, the quoted sender and text are filled in, and the replies go to a
 * ReplyItemLayout whose factory builds one child per reply type or reuses an existing child. The
 * side of the chat (flag) picks the layout and the voice item style. Click and long-click on the
 * reply area are forwarded to MsgViewListener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.FullScreenBrowseActivity;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.chat.viewholder.reply.ReplyItemViewHolder;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.view.ReplyItemLayout;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ReplyMsgViewHolder extends MsgViewHolderWrapper {

    private LinearLayout viewgroup_reply;
    private ReplyItemLayout ril_content;
    public LinearLayout llReply;
    private TextView tvReplyName, tvReplyContent;
    private TextView tx_chatcontent;

    public EMMessage chat;

    public ReplyMsgViewHolder(int flag, View itemView, int chatType, MsgViewListener msgViewListener) {
        super(flag, itemView, chatType, msgViewListener);
    }

    public ReplyMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int chatType, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, chatType, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // FLAG_LEFT and FLAG_RIGHT pick mirrored layouts; any other flag yields no view.
        if (flag == FLAG_LEFT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_reply_new_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_reply_new_r, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        tx_chatcontent = view.findViewById(R.id.tx_chatcontent);
        viewgroup_reply = view.findViewById(R.id.viewgroup_reply);
        llReply = view.findViewById(R.id.ll_reply);
        tvReplyName = view.findViewById(R.id.tv_reply_name);
        tvReplyContent = view.findViewById(R.id.tv_reply_content);
        ril_content = view.findViewById(R.id.ril_content);
        // The factory either reuses renderView, whose tag must already be an ItemTag, or builds a
        // new ItemTag whose view it returns. Both paths then bind the reply through setReply, with
        // this holder passed along. If getLayout returns null for a new view, the factory returns
        // null.
        ril_content.setItemFactory(new ReplyItemLayout.ReplyItemFactory() {
            @Override
            public View getView(Content.Reply reply, View renderView) {
                ReplyItemViewHolder.ItemTag itemTag;
                if (renderView == null) {
                    itemTag = getLayout(reply);
                    if (itemTag != null) {
                        renderView = itemTag.getView();
                    }
                } else {
                    itemTag = (ReplyItemViewHolder.ItemTag) renderView.getTag();
                }

                if (itemTag != null) {
                    itemTag.setReply(reply, ReplyMsgViewHolder.this);
                }
                return renderView;
            }
        });
    }

    @Override
    public void updateDisplay() {
        // The base display runs first; ajustTextSize then overrides the quote text sizes to match
        // the current font setting.
        super.updateDisplay();
        ajustTextSize();

        // chat is kept in a field so the image-click path can pass the same message later.
        chat = getMsgObj();
        String jsonContent = EaseMsgHelper.getCustomContent(chat);
        Content content = GsonUtils.fromJson(jsonContent, Content.class);

        // A message with no parseable content, or with no quoted message, falls back to plain text
        // and hides the whole reply group.
        if (content == null || content.beReply == null) {
            tx_chatcontent.setVisibility(View.VISIBLE);
            viewgroup_reply.setVisibility(View.GONE);
        } else {
            tx_chatcontent.setVisibility(View.GONE);
            viewgroup_reply.setVisibility(View.VISIBLE);

            String userName = "";
            // The name is chosen in this order: "你:" for the current user, then the name carried
            // in the message, then the local user lookup, and finally "未知:". This assumes
            // beReply.userid is non-null.
            if (content.beReply.userid.equals(EMClient.getInstance().getCurrentUser())) {
                userName = "你:";
            } else if (!TextUtils.isEmpty(content.beReply.username)){
                userName = content.beReply.username + ":";
            } else {
                EmUser user = EmUserHelper.getInstance().getUserById(content.beReply.userid);
                if (user == null) {
                    userName = "未知:";
                } else {
                    userName = user.getUserName() + ":";
                }
            }
            tvReplyName.setText(userName);
            tvReplyContent.setText(content.beReply.content);

            ril_content.setReplys(content.replys);
        }

        // Listeners are attached on every update, so each part of the reply area reaches the
        // listener with whatever getMsgObj returns at the time of the click.
        viewgroup_reply.setOnLongClickListener(onLongClickListener);
        llReply.setOnLongClickListener(onLongClickListener);
        ril_content.setOnLongClickListener(onLongClickListener);
        llReply.setOnClickListener(onClickListener);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int R_id = v.getId();
            if (msgViewListener != null) {
                // The clicked view's id decides the callback: ll_reply opens the message, and
                // iv_img shows the image from the chat stored during updateDisplay.
                if (R_id == R.id.ll_reply) {
                    msgViewListener.onMsgClick(getMsgObj());
                } else if (R_id == R.id.iv_img) {
                    msgViewListener.onImgMsgShow(chat);
                }
            }
        }
    };

    public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so no click is also delivered for the same
            // touch.
            return true;
        }
    };

    private void ajustTextSize() {
        int res = FontSizeManager.getIns().getFontSize();
        // Font levels 1 to 5 map to name/content sizes, for example level 3 gives 16 and 18. Any
        // other level leaves the current sizes untouched.
        switch (res) {
            case 1: tvReplyName.setTextSize(12.0F);tvReplyContent.setTextSize(14.0F);break;
            case 2:tvReplyName.setTextSize(14.0F);tvReplyContent.setTextSize(16.0F);break;
            case 3: tvReplyName.setTextSize(16.0F);tvReplyContent.setTextSize(18.0F);break;
            case 4: tvReplyName.setTextSize(18.0F);tvReplyContent.setTextSize(21.0F);break;
            case 5: tvReplyName.setTextSize(21.0F);tvReplyContent.setTextSize(24.0F);break;
        }
    }

    private ReplyItemViewHolder.ItemTag getLayout(Content.Reply reply) {
        ReplyItemViewHolder.ItemTag itemTag = null;
        // Both video types share one item holder, which also gets the listener. Voice items get
        // the side flag.
        switch (reply.reType) {
            case Content.Reply.REPLY_TYPE_TEXT:
                itemTag = new ReplyItemViewHolder.ItemTextViewHolder(getContext());
                break;
            case Content.Reply.REPLY_TYPE_PIC:
                itemTag = new ReplyItemViewHolder.ItemImgViewHolder(getContext());
                break;
            case Content.Reply.REPLY_TYPE_VOICE:
                itemTag = new ReplyItemViewHolder.ItemVoiceViewHolder(getContext(), flag);
                break;
            case Content.Reply.REPLY_TYPE_VIDEO:
            case Content.Reply.REPLY_TYPE_VIDEO_FILE:
                itemTag = new ReplyItemViewHolder.ItemVideoViewHolder(getContext(),msgViewListener);
                break;
            default:
                // An unknown reply type switches the whole holder back to plain text and yields no
                // item, which affects every reply in the message, not just this one.
                tx_chatcontent.setVisibility(View.VISIBLE);
                viewgroup_reply.setVisibility(View.GONE);
                break;
        }
        return itemTag;
    }

    /**
     * The detector is created when the holder is constructed, so getContext must already work at
     * that point.
     */
    private GestureDetector detector = new GestureDetector(getContext(), new AllGestureDetect());

    //全部手势监听
    @SuppressWarnings("UnusedParameters")
    class AllGestureDetect extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {//双击
            // A double tap opens the full-screen browser with a null text argument.
            FullScreenBrowseActivity.into(getContext(), (String) null);
            return super.onDoubleTap(e);
        }
    }

    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            detector.onTouchEvent(motionEvent);
            // Returning false lets the touched view still handle the event after the detector has
            // seen it.
            return false;
        }
    };

}
