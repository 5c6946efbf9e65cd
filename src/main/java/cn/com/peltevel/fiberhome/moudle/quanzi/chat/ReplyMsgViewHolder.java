/*
 * Binds a chat message whose content is a JSON reply: the quoted original message (author and
 * text) followed by a list of reply items. inflateLayout picks the left or right layout by flag.
 * initView finds the views and installs a factory on ReplyItemLayout that creates or reuses a
 * per-type item holder. updateDisplay parses chat.content into Content and fills the views,
 * falling back to the plain text view when parsing yields null. Clicks and long clicks are
 * forwarded to msgViewListener, and videoDownLoad and videoFileDownLoad start downloads through
 * VideoDownLoadUtils with the chat's group and isCompanyGroup.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.FullScreenBrowseActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVoiceIconView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.ReplyItemViewHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.VideoDownLoadUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;

public class ReplyMsgViewHolder extends MsgViewHolderWrapper {

    /**
     * 头像，文本消息
     */
    private TextView tx_chatcontent;
    /**
     * 回复消息内容
     */
    private LinearLayout viewgroup_reply;
    /**
     * Block that quotes the original message; a click on it calls onMsgClick.
     */
    public LinearLayout llReply;
    private TextView tvReplyName;
    private TextView tvReplyContent;
    private ChatVoiceIconView img_voice;
    private ReplyItemLayout ril_content;
    /**
     * Message last bound by updateDisplay; the image branch of onClickListener passes it on.
     */
    public Chat chat;

    public ReplyMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public ReplyMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than left or right gives no layout.
        return flag == FLAG_LEFT ?
                inflater.inflate(R.layout.recylcer_quanzi_chat_reply_l, contentView, false)
                : flag == FLAG_RIGHT ?
                inflater.inflate(R.layout.recylcer_quanzi_chat_reply_r, contentView, false)
                : null;
    }

    @Override
    protected void initView() {
        super.initView();
        tx_chatcontent = (TextView) view.findViewById(R.id.tx_chatcontent);
        viewgroup_reply = (LinearLayout) view.findViewById(R.id.viewgroup_reply);
        llReply = (LinearLayout) view.findViewById(R.id.ll_reply);
        tvReplyName = (TextView) view.findViewById(R.id.tv_reply_name);
        tvReplyContent = (TextView) view.findViewById(R.id.tv_reply_content);
        ril_content = (ReplyItemLayout) view.findViewById(R.id.ril_content);
        // A fresh view is made from the holder chosen by reply type; a recycled view reuses the
        // holder stored as its tag. Either way the reply is bound with this view holder as owner.
        // An unknown type gives a null holder and a null view, which ReplyItemLayout skips.
        ril_content.setItemFactory(new ReplyItemLayout.ReplyItemFactory() {
            @Override
            public View getView(Content.Reply reply, View recycle) {
                ReplyItemViewHolder.ItemTag itemTag;
                View itemView = recycle;
                if (recycle == null) {
                    itemTag = getLayout(reply);
                    if (itemTag != null) {
                        itemView = itemTag.getView();
                    }
                } else {
                    // Every item view must carry its ItemTag as tag. The pool returns a view only
                    // for the same reType, so the tag is the matching holder class.
                    itemTag = (ReplyItemViewHolder.ItemTag) recycle.getTag();
                }
                if(itemTag != null) {
                    itemTag.setReply(reply, ReplyMsgViewHolder.this);
                }
                return itemView;
            }
        });
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Applied on every bind, so recycled holders follow the current font setting.
        ajustTextSize();
        chat = getMsgObj();
        Log.i("TAG", "content="+chat.content);
        // A null result selects the plain-text fallback below.
        Content example = GsonUtils.fromJson(chat.content, Content.class);
        if (example != null) {
            tx_chatcontent.setVisibility(View.GONE);
            viewgroup_reply.setVisibility(View.VISIBLE);
            // getContext() must be a BaseActivity whose userId parses as a number. When the quoted
            // author is the current user, the label is "你:" instead of the author's name.
            if (example.beReply.userid == Long.valueOf(((BaseActivity) getContext()).userId)) {
                tvReplyName.setText("你:");
            } else {
                tvReplyName.setText(example.beReply.username + ":");
            }
            tvReplyContent.setText(example.beReply.content);
            // ReplyItemLayout reuses item views when the replies have not changed.
            ril_content.setReplys(example.replys);
        } else {
            tx_chatcontent.setVisibility(View.VISIBLE);
            viewgroup_reply.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind, so they always act on the message currently bound.
        viewgroup_reply.setOnLongClickListener(onLongClickListener);
        llReply.setOnLongClickListener(onLongClickListener);
        ril_content.setOnLongClickListener(onLongClickListener);
        llReply.setOnClickListener(onClickListener);
    }

    /**
     * View点击事件的监听器
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch by view id: ll_reply opens the message, iv_img shows the image of the bound
            // chat.
            int R_id = v.getId();//获取被点击的控件的ID
            if (msgViewListener != null) {//首先保证这个监听器不会空
                if(R_id == R.id.ll_reply) {
                    msgViewListener.onMsgClick(getMsgObj());
                }else if(R_id == R.id.iv_img){
                    msgViewListener.onImgMsgShow(chat);
                }
            }
        }

    };
    /**
     * View长按点击监听器
     */
    public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {//首先保证这个监听器不会空
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Maps font levels 1 to 5 to 16, 18, 21, 24 and 30 sp for the quoted text; any other level
     * leaves the size unchanged.
     */
    private void ajustTextSize(){
        switch (FontSizeManager.getIns().getFontSize()){
            case 1:
                tvReplyContent.setTextSize(16);
                break;
            case 2:
                tvReplyContent.setTextSize(18);
                break;
            case 3:
                tvReplyContent.setTextSize(21);
                break;
            case 4:
                tvReplyContent.setTextSize(24);
                break;
            case 5:
                tvReplyContent.setTextSize(30);
                break;
        }
    }

    /**
     * Both video types use ItemVideoViewHolder, and the voice holder also gets flag for its side.
     * An unknown type switches the whole message to the plain text view and returns null.
     */
    private ReplyItemViewHolder.ItemTag getLayout(Content.Reply reply){
        ReplyItemViewHolder.ItemTag itemTag = null;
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
                itemTag = new ReplyItemViewHolder.ItemVideoViewHolder(getContext(),msgViewListener);
                break;
            case Content.Reply.REPLY_TYPE_VIDEO_FILE:
                itemTag = new ReplyItemViewHolder.ItemVideoViewHolder(getContext(),msgViewListener);
                break;
            default:
                tx_chatcontent.setVisibility(View.VISIBLE);
                viewgroup_reply.setVisibility(View.GONE);
                break;
        }
        return itemTag;
    }

    public void videoDownLoad(Content.Reply reply,Chat chat, ImageView imageView, ChatVideoStateView stateView) {
        VideoDownLoadUtils.requestDownFile(getContext(), chat.groupId, chat, reply, imageView, stateView, isCompanyGroup);
    }

    /**
     * No network shows an error dialog. A non-Wi-Fi network asks for confirmation first, and the
     * download starts only on confirm. Wi-Fi starts it at once.
     */
    public void videoFileDownLoad(Content.Reply reply,final Chat chat, ImageView imageView, ChatVideoStateView stateView) {
        if (!NetUtils.hasNetwork(getContext())) {// 没网络
            CommonDialog.newIns(getContext()).setContentText("网络不稳定，下载失败，请稍后重试").setOneBtnText("确定").show();
        } else {
            if (!NetUtils.isWifi(getContext())) {
                CommonDialog.newIns(getContext()).setContentText("您当前处于非wifi网络，文件较大是否继续下载？")
                        .setCancelText("取消")
                        .setComfirmText("确定")
                        .setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VideoDownLoadUtils.requestDownFile(getContext(), chat.groupId, chat, reply, imageView, stateView, isCompanyGroup);
                            }
                        })
                        .show();
            } else {
                VideoDownLoadUtils.requestDownFile(getContext(), chat.groupId, chat, reply, imageView, stateView, isCompanyGroup);
            }
        }
    }

    /**
     * Feeds each event to detector and returns false, so the touched view still handles the event
     * itself.
     */
    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            return false;
        }
    };
    private GestureDetector detector = new GestureDetector(getContext(), new AllGestureDetect());

    class AllGestureDetect extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String fullsize = null;
            FullScreenBrowseActivity.into(getContext(), fullsize);
            return super.onDoubleTap(e);
        }
    }
}
