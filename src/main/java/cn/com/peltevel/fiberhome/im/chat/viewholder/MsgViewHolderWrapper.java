/*
 * Base for chat message rows: it wraps each message's content view with a selection checkbox, a
 * time header, and, on side rows, an avatar, a sender name and a send-status indicator.
 * Construction inflates the shared row, gets the subclass content from inflateLayout, then calls
 * initView, which looks up only the views that match the row's flag. updateDisplay refreshes the
 * frame for the bound message and fetches the sender asynchronously to fill the avatar and name.
 * Clicks become calls on the optional MsgViewListener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.BaseChatItemViewGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgTimeDelegate;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.UIUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.Date;

/**
 * Description: 消息项ViewHolder的包装者，也是所有消息的基类
 */
public abstract class MsgViewHolderWrapper extends MsgViewHolder implements MsgTimeDelegate {
    /**
     * Checkbox shown only in edit mode; its selected state is the row's selection, toggled by a
     * row tap and cleared when editing ends.
     */
    ImageView imgSelected;
    FrameLayout layUserhead;
    AvatarTextImageView imgUserHead;
    /**
     * Swaps the fail icon for the spinning loading icon before asking for a resend, so progress
     * shows at once; the cast requires imgLoading's background to be an AnimationDrawable.
     */
    View.OnClickListener onFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgFail.setVisibility(View.GONE);
            imgLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading.getBackground();
            animationDrawable.start();
            if (msgViewListener != null)
                msgViewListener.onMsgResend(getMsgObj());
        }
    };
    View.OnClickListener onUserHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (msgViewListener != null)
                msgViewListener.onHeadClick(getMsgObj());
        }
    };
    /**
     * Returns true so the long press is consumed and no ordinary avatar click follows it.
     */
    View.OnLongClickListener onUserHeadLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null)
                msgViewListener.onHeadLongClick(getMsgObj());
            return true;
        }
    };
    /**
     * Flips the checkbox first, then reports the new state, so the listener sees the value now on
     * screen.
     */
    View.OnClickListener onMsgSelectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean oldState = imgSelected.isSelected();
            imgSelected.setSelected(!oldState);
            if (msgViewListener != null)
                msgViewListener.onMsgSelectClick(getMsgObj(), !oldState);
        }
    };
    public BaseChatItemViewGroup rootView;
    FrameLayout contentView;
    ImageView imgFail;
    ImageView imgLoading;
    ImageView imgTip;
    TextView txUsername;
    TextView txChatTime;
    MsgViewListener msgViewListener;
    private int sizeLevel;//item大小弹性系数

    /**
     * Wraps a ready view without inflating the shared row, so rootView, contentView and
     * imgSelected are not assigned here. initView runs inside this constructor, before any
     * subclass field initializers, so overrides must not depend on them.
     */
    public MsgViewHolderWrapper(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view);
        this.sizeLevel = sizeLevel;
        this.msgViewListener = msgViewListener;
        initView();
    }

    /**
     * Order matters: the shared row is inflated without attaching it to parent and set as the
     * holder's view, then the subclass content goes into contentView, and only then does initView
     * run, so findViewById on view reaches both.
     */
    public MsgViewHolderWrapper(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag);
        this.sizeLevel = sizeLevel;
        this.msgViewListener = msgViewListener;
        this.rootView = (BaseChatItemViewGroup) inflater.inflate(R.layout.layout_base_chat_item, parent, false);
        setView(rootView);
        imgSelected = (ImageView) rootView.findViewById(R.id.img_selected);
        contentView = (FrameLayout) rootView.findViewById(R.id.content);
        View view = inflateLayout(inflater);
        contentView.addView(view);
        initView();
    }
    /**
     * Leaving edit mode clears the checkbox so the row does not show an old selection the next
     * time editing starts.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (rootView != null) {
            rootView.setEditable(editable);
            if(!editable)
            imgSelected.setSelected(false);
        }
    }
    /**
     * 子类应该实现该方法，设置子类自己的view layout
     *
     * @return 子类的消息内容view
     */
    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return null;
    }

    /**
     * Changes only the checkbox and does not call the listener, unlike a tap on the row.
     */
    @Override
    public void setSelected(boolean selected) {
        imgSelected.setSelected(selected);
    }

    /**
     * 重新布局view，子类需要重写该方法进行个性化的MsgView布局
     */
    protected void initView() {
        txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
        // Middle rows get only the time header; avatar views and the badge below are set up only
        // for left and right rows.
        if (flag != FLAG_MIDDLE) {//init layout for left or right msg view
            layUserhead = (FrameLayout) view.findViewById(R.id.lay_userhead);
            imgUserHead = (AvatarTextImageView) view.findViewById(R.id.img_userhead);
            // Badge built in code, 25dp square, pinned to the avatar frame's top-right corner and
            // hidden at first.
            imgTip = new ImageView(getContext());
            imgTip.setBackgroundResource(R.drawable.tip_vacation);
            imgTip.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UIUtils.dip2px(25), UIUtils.dip2px(25));
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            layUserhead.addView(imgTip, lp);
        }
        // Fail and loading icons exist only on outgoing rows and the name only on incoming rows;
        // the rest stay null, which is why updateDisplay checks the flag before using them.
        if (flag == FLAG_RIGHT) {//init layout only for right msg view
            imgFail = (ImageView) view.findViewById(R.id.img_fail);
            imgLoading = (ImageView) view.findViewById(R.id.img_loading);
        } else if (flag == FLAG_LEFT) {//init layout only for left msg view
            txUsername = (TextView) view.findViewById(R.id.tx_username);
        }
    }

    @Override
    public void updateDisplay() {
        // Middle rows skip everything below, including the listeners and the sender lookup.
        if (flag == FLAG_MIDDLE)//tip消息，不需要改变
            return;
        EMMessage msgObj = getMsgObj();
        // The reminder highlight plays once: the flag is cleared as the animation starts, so the
        // next bind of the same message stops it.
        if(EaseMsgHelper.isMsgNeedReminding(msgObj)){
            rootView.startBgAnimation();
            EaseMsgHelper.setMsgReminding(msgObj, false);
        }else {
            rootView.stopBgAnimation();
        }
        // In edit mode a tap anywhere on the row toggles the checkbox; otherwise the listener is
        // removed and the row is not clickable.
        imgSelected.setVisibility(getEditable()? View.VISIBLE : View.GONE);
        view.setOnClickListener(getEditable() ? onMsgSelectedClickListener : null);
        view.setClickable(getEditable());
        //设置userhead
        layUserhead.setOnClickListener(onUserHeadClickListener);
        layUserhead.setOnLongClickListener(onUserHeadLongClickListener);
        if (flag == FLAG_RIGHT) {//设置发送状态
            // INPROGRESS shows the animated spinner, FAIL shows a fail icon whose tap triggers a
            // resend, and SUCCESS or any other status hides both; the fail click listener is
            // attached only in the FAIL case.
            switch (msgObj.status()) {
                case INPROGRESS:
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    imgLoading.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading.getBackground();
                    animationDrawable.start();
                    break;
                case FAIL:
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.VISIBLE);
                    imgFail.setOnClickListener(onFailClickListener);
                    break;
                case SUCCESS:
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    break;
                default:
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    break;
            }
        } else if (flag == FLAG_LEFT) {
        }
        // The sender is looked up by id asynchronously, so the callback can arrive after this
        // holder has been rebound to another message.
        EmUserHelper.getInstance().asyncGetUserById(msgObj.getFrom(), new EMValueCallBack<EmUser>() {
            @Override
            public void onSuccess(EmUser emUser) {
                // Comparing with the captured msgObj by identity drops results meant for a message
                // this holder no longer shows.
                if (emUser != null && getMsgObj() == msgObj) {
                    // For incoming rows outside the file-helper and "as9000" conversations, the
                    // name is filled in but shown only when the conversation is not a one-to-one
                    // Chat, including when no conversation is found.
                    if (flag == FLAG_LEFT && !EaseConversationHelper.getFileAssId().equals(conversationId)
                            && !"as9000".equals(conversationId)) {
                        txUsername.setText(emUser.getUserName());
                        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId);
                        if (emConversation != null && emConversation.getType() == EMConversation.EMConversationType.Chat) {
                            txUsername.setVisibility(View.GONE);
                        } else {
                            txUsername.setVisibility(View.VISIBLE);
                        }
                    }
                    // The file-helper conversation uses a fixed icon per direction and hides the
                    // name on received messages, "as9000" uses a fixed icon with no name, and
                    // every other conversation loads the sender's thumbnail with the default
                    // avatar as fallback.
                    if (EaseConversationHelper.getFileAssId().equals(conversationId)) {
                        if (msgObj.direct() == EMMessage.Direct.SEND) {
                            imgUserHead.setImage(getContext(), R.drawable.ic_filehelper_phone);
                        } else {
                            txUsername.setVisibility(View.GONE);
                            imgUserHead.setImage(getContext(), R.drawable.ic_file_helper);
                        }
                    } else if ("as9000".equals(conversationId)) {
                        imgUserHead.setImage(getContext(), R.drawable.ic_horn);
                        txUsername.setVisibility(View.GONE);
                    } else {
                        try {
                            imgUserHead.setImage(getContext(), ResServer.getUserHeadThumbnail(emUser.getUserPic()), R.drawable.ic_default_avatar, 4, emUser.getUserName(), 14);
                        }catch (IllegalArgumentException e){

                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(int sizeLevel) {
        this.sizeLevel = sizeLevel;
    }

    /**
     * With the header shown, DateUtil formats the time, falling back to the raw millisecond value
     * if formatting throws; the checkbox's top margin is 42dp with the header and 12dp without,
     * moving it down 30dp to clear the header.
     */
    @Override
    public void showMsgTime(boolean isShow) {
        if (isShow) {
            txChatTime.setVisibility(View.VISIBLE);
            try {
                String timeInfo = DateUtil.timeInfoDetail(new Date(getMsgObj().getMsgTime()));
                txChatTime.setText(timeInfo);
            } catch (Exception e) {
                txChatTime.setText(getMsgObj().getMsgTime() + "");
            }
            // The cast requires the checkbox to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgSelected.getLayoutParams();
            params.topMargin = BaseUtils.dip(getContext(), 42);
            imgSelected.setLayoutParams(params);
        } else {
            txChatTime.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgSelected.getLayoutParams();
            params.topMargin = BaseUtils.dip(getContext(), 12);
            imgSelected.setLayoutParams(params);
        }
    }

    /**
     * Text span that only recolors the text it covers with a fixed color; apply it through a
     * Spannable.
     */
    public class JobStatusStyle extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#00aeef"));
        }
    }
}
