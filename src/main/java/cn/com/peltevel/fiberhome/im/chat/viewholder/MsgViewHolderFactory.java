/*
 * Maps an integer message-type code to the holder that renders it, and defines the holders for
 * centred rows. Those are a top row whose animation runs while its message has not yet succeeded,
 * invite notices with tappable links, plain notices and a history divider. For centred holders
 * buildViewHolder inflates the layout itself; the others receive the inflater, content view, flag,
 * size level and listener. Many codes above 100 match their code minus 100 and use FLAG_RIGHT, and
 * the rest use FLAG_LEFT or FLAG_MIDDLE. Codes not listed get a default holder, so every call
 * returns a holder.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.BaseChatItemViewGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgTimeDelegate;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Date;

public class MsgViewHolderFactory {

    /**
     * 构造不同的消息类型的对应的Holder
     */
    public static MsgViewHolder buildViewHolder(LayoutInflater layoutInflater, int msgType, ViewGroup contentView, int sizeLevel, MsgViewListener msgViewListener) {
        MsgViewHolder holder;

        // Several codes share one holder class. For example, 13, 15, 26, 113, 115 and 126 all
        // build MsgHelpInfoViewHolder, and 8, 16, 17, 18, 24 and 30 all build ShareMsgViewHolder
        // on the left.
        switch (msgType) {

            case 0:
                // Centred holders are handed an already inflated view; their inflateLayout returns
                // null.
                holder = new TopViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_top_state, contentView, false));
                break;

            case 1:
            case 10:
                holder = new TxtMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 2:
                holder = new PicMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 3:
                holder = new VoiceMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 4:
                holder = new VideoMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 5:
                holder = new LocationMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 6:
                holder = new SignMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 7:
            case 107:
                holder = new NoticeViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_notice, contentView, false));
                break;
            case 8:
            case 16:
                holder = new ShareMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 9:
                holder = new CommonFileMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 14:
                holder = new VideoFileMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 11:
                holder = new LinkMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 12:
                holder = new EmotionMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 13:
            case 15:
            case 26:
            // 113, 115 and 126 are built with FLAG_LEFT, the same as 13, 15 and 26.
            case 113:
            case 115:
            case 126:
                holder = new MsgHelpInfoViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;

            case 17:
            case 18:
            case 24:
            case 30:
                holder = new ShareMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 19:
            case 20:
            case 22:
            case 119:
            case 120:
            case 122:
                // The invite-style notice codes in both ranges share one centred link layout.
                holder = new InviteNoticeViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_link_notice, contentView, false));
                break;

            /************** 右边 **************/
            case 101:
            // From here on, most codes above 100 build the right-side form of the holder used for
            // the code minus 100; for example, 102 gives PicMsgViewHolder, as 2 does.
            case 110:
                holder = new TxtMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;

            // 108 matches 8, and 116, 117, 118, 124 and 130 match 16, 17, 18, 24 and 30; all of
            // them become ShareMsgViewHolder on the right.
            case 108:
            case 116:
            case 117:
            case 118:
            case 124:
            case 130:
                holder = new ShareMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 102:
                holder = new PicMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 103:
                holder = new VoiceMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 104:
                holder = new VideoMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 105:
                holder = new LocationMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 106:
                holder = new SignMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 111:
                holder = new LinkMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 112:
                holder = new EmotionMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 109:
                holder = new CommonFileMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 114:
                holder = new VideoFileMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 21:
                // Code 21, the history divider, is centred and gets no listener.
                holder = new DividerViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_history_divider, contentView, false));

                break;
            case 27:
                // The literal 0 passed as the flag equals FLAG_MIDDLE, as it also does for code
                // 28.
                holder = new SignRankMsgViewHolder(layoutInflater, contentView, 0, sizeLevel, msgViewListener);
                break;
            case 28:
                holder = new SignQuanStatMsgViewHolder(layoutInflater, contentView, 0, sizeLevel, msgViewListener);
                break;
            //红包
            case 31:
                holder = new RedPacketMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 131:
                holder = new RedPacketMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            case 32:
            case 132:
                // Both red packet notice codes share one centred layout; this holder also receives
                // the listener.
                holder = new RedPacketNoticeMsgViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_red_packet_notice, contentView, false), msgViewListener);
                break;
            case 25:
                holder = new ReplyMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
            case 125:
                holder = new ReplyMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_RIGHT, sizeLevel, msgViewListener);
                break;
            default:
                // Any code not listed gets the left default holder rather than null.
                holder = new DefaultMsgViewHolder(layoutInflater, contentView, MsgViewHolder.FLAG_LEFT, sizeLevel, msgViewListener);
                break;
        }
        return holder;
    }


    /**
     * 顶部消息
     */
    public static class TopViewHolder extends MsgViewHolder {

        ImageView imgTopState;

        /**
         * The layout's img_top_state must have an AnimationDrawable background, because
         * updateDisplay casts it.
         */
        public TopViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
            imgTopState = (ImageView) view.findViewById(R.id.img_top_state);
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }

        @Override
        public void updateDisplay() {

            EMMessage msg = getMsgObj();
            AnimationDrawable animationDrawable = (AnimationDrawable) imgTopState.getBackground();
            // Any status other than SUCCESS shows and runs the animation; success hides and stops
            // it, so a reused row does not keep animating.
            if (msg.status() != EMMessage.Status.SUCCESS) {
                imgTopState.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                imgTopState.setVisibility(View.GONE);
                animationDrawable.stop();
            }
            view.invalidate();
        }

    }

    public static class InviteNoticeViewHolder extends MsgViewHolder implements MsgTimeDelegate {

        BaseChatItemViewGroup rootView;
        TextView txNotice;
        TextView txChatTime;

        public InviteNoticeViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
            // The inflated root must be a BaseChatItemViewGroup, or this cast throws
            // ClassCastException.
            rootView = (BaseChatItemViewGroup) view;
            txNotice = (TextView) view.findViewById(R.id.tx_notice);
            txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
            // The link movement method makes link spans in the notice text respond to taps.
            txNotice.setMovementMethod(SuperLinker.YQLinkMethod.getInstance());
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }

        @Override
        public void updateDisplay() {

            EMMessage msg = getMsgObj();
            // The message body must be an EMTextMessageBody; any other body makes this cast fail.
            EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
            txNotice.setText(txtBody.getMessage());

        }

        @Override
        public void showMsgTime(boolean isShow) {
            if (isShow) {
                txChatTime.setVisibility(View.VISIBLE);
                try {
                    String timeInfo = DateUtil.timeInfoDetail(new Date(getMsgObj().getMsgTime()));
                    txChatTime.setText(timeInfo);
                } catch (Exception e) {
                    txChatTime.setText("" + getMsgObj().getMsgTime());
                }
            } else
                txChatTime.setVisibility(View.GONE);
        }
    }


    public static class NoticeViewHolder extends MsgViewHolder implements MsgTimeDelegate {
        TextView txNotice;
        TextView txChatTime;

        public NoticeViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
            txNotice = (TextView) view.findViewById(R.id.tx_notice);
            txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }

        @Override
        public void updateDisplay() {

            // The notice text comes from the msg_custom_content attribute, or an empty string when
            // it is missing, and is then parsed by CustomNotice.getNoticeBean.
            String content = getMsgObj().getStringAttribute("msg_custom_content", "");
            CustomNotice noticeBean = CustomNotice.getNoticeBean(content);

            txNotice.setText(noticeBean.getContent());
        }

        @Override
        public void showMsgTime(boolean isShow) {
            if (isShow) {
                txChatTime.setVisibility(View.VISIBLE);
                try {
                    String timeInfo = DateUtil.timeInfoDetail(new Date(getMsgObj().getMsgTime()));
                    txChatTime.setText(timeInfo);
                } catch (Exception e) {
                    txChatTime.setText("" + getMsgObj().getMsgTime());
                }
            } else
                txChatTime.setVisibility(View.GONE);
        }
    }

    public static class DividerViewHolder extends MsgViewHolder {

        public DividerViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }

        /**
         * Nothing to bind, because the divider layout is static.
         */
        @Override
        public void updateDisplay() {

        }
    }
}
